// Calls the config module as the app does; run it with example/run.sh, which serves example/data.
import app.config.FileProviderConfig;
import app.config.RemoteConfig;
import com.appbox.retrofithttp.exception.ApiException;
import com.liquid.box.message.MessageEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class Example {

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        System.out.println("event bus: MessageEvent " + event.message);
    }

    public static void main(String[] args) {
        // Registering before requestConfig lets onMessageEvent print any MessageEvent that the
        // request posts on the default bus, since the bus delivers to the subscribers it holds at
        // the time of posting.
        EventBus.getDefault().register(new Example());
        RemoteConfig.addListener(new RemoteConfig.ConfigListener() {
            @Override
            public void onConfig(String response) {
                // Prints only the length of the raw answer, not its text.
                System.out.println("listener: config answer of " + response.length() + " chars");
            }

            @Override
            public void onConfigError(ApiException e) {
                System.out.println("listener: config failed: " + e.getMessage());
            }
        });

        // The prints below read the static fields right after this call returns, so they rely on
        // requestConfig having filled them by then, as the tests also expect.
        RemoteConfig.requestConfig();
        System.out.println("firstTask = " + RemoteConfig.firstTask);
        System.out.println("userAgreementUrl = " + RemoteConfig.userAgreementUrl);
        System.out.println("navFlag = " + RemoteConfig.navFlag);
        System.out.println("answerConf = " + RemoteConfig.answerConf);
        System.out.println("isReviewSplashAd = " + RemoteConfig.isReviewSplashAd());

        // The lambda is handed the share video URL from the behaviour answer.
        RemoteConfig.requestBehaviorConfig(url -> System.out.println("share video url = " + url));
        System.out.println("endText = " + RemoteConfig.endText);

        RemoteConfig.requestAgreementForce();
        // The authority is a fixed string, as the test pins it, so it does not depend on the
        // requests above.
        System.out.println("fileProviderAuthority = " + FileProviderConfig.fileProviderAuthority);
    }
}
