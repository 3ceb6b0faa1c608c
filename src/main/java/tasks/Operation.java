package tasks;

// Результат асинхронной работы: успех, ошибка и слушатели успеха.
public interface Operation {
    boolean isSuccessful();
    Exception getError();
    Operation addOnSuccessListener(SuccessListener listener);
}
