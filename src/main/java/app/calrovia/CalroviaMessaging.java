package app.calrovia;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

// FCM: при входящем push-е обновляем бейджи во фронте, если экран виден.
public class CalroviaMessaging extends FirebaseMessagingService {
    @Override public void onMessageReceived(RemoteMessage m) {
        // Only a visible screen refreshes badges. The JS guards skip functions the page lacks.
        MainActivity a = MainActivity.current;
        if (a != null && a.visible)
            a.runJs("window.Ann && Ann.badges && Ann.badges()");
    }
    // Новый токен FCM: сохраняем в настройках и сообщаем фронту в WebView.
    @Override public void onNewToken(String token) {
        // Saved even with no activity open. onFcmToken is called without the token.
        getSharedPreferences("calrovia", MODE_PRIVATE).edit().putString("fcm", token).apply();
        MainActivity a = MainActivity.current;
        if (a != null) a.runJs("window.onFcmToken && onFcmToken()");
    }
}
