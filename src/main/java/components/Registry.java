package components;

import installations.IdStore;

import java.io.IOException;

import tasks.Operation;
import tasks.OperationImpl;

// Реестр установки: хранилище id и его выдача.
public class Registry {
    public final IdStore idStore;

    public Registry(IdStore idStore) { this.idStore = idStore; }

    // The installation id; a read or write failure fails the operation.
    public Operation fetchId() {
        OperationImpl op = new OperationImpl();
        try {
            op.setResult(idStore.getId());
        } catch (IOException e) {
            synchronized (op.lock) { op.error = e; op.complete = true; }
        }
        return op;
    }
}
