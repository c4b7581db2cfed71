/*
 * Drives login, registration, forgotten-password and bind flows through their real screens. Each
 * test starts the app with a fresh harness and sends Unity calls to the activity. It fills and
 * clicks views by id, then checks toasts, whether screens are finishing, and the GameControl
 * strings the harness collects. Field checks answer at once, so their toasts are asserted right
 * after the click. Platform replies come later, so each reply is awaited with waitFor before it is
 * checked.
 */
package com.galralia.lorbevio;

import static com.galralia.lorbevio.AppHarness.openNext;
import static com.galralia.lorbevio.AppHarness.unityMessages;
import static com.galralia.lorbevio.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.lorbevio.sdk.BindAccountActivity;
import com.lorbevio.sdk.ForgotPwDialogActivity;
import com.lorbevio.sdk.LoginDialogActivity;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.PopSDKApi;
import com.lorbevio.sdk.R;
import com.lorbevio.sdk.RegisterDialogActivity;
import com.lorbevio.sdk.bean.AccountSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Automatic login, the login screen, registration, forgotten password, binding. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private AppHarness harness;
	private UnityPlayerActivity activity;
	/**
	 * The nanoTime suffix gives each test instance its own address, so the first registration of
	 * it is new to the platform. A second registration of the same value is what the taken-email
	 * checks rely on.
	 */
	private final String email = "p" + System.nanoTime() + "@example.com";

	@Before
	public void start() throws Exception {
		harness = new AppHarness();
		activity = harness.start();
	}

	/**
	 * Builds the exact string the app sends Unity after a login. The user name fills both uin and
	 * code, and ext1 carries the harness's android id; user 7 gives
	 * GameControl.LoginSuccess(uin=7&code=7&type=ALB_ANDROID&ext1=…&channel=ALB_ANDROID).
	 */
	private String loginSuccess(String userName) {
		return "GameControl.LoginSuccess(uin=" + userName + "&code=" + userName + "&type=ALB_ANDROID&ext1="
				+ harness.androidId + "&channel=ALB_ANDROID)";
	}

	/** Log out (2) and log in (1): the login screen opens. */
	private LoginDialogActivity loginScreen() throws Exception {
		activity.GetUnityMessage(2, "");
		activity.GetUnityMessage(1, "");
		// Idling runs the main-looper work the two calls posted, so the login screen's start is
		// queued before openNext takes it. The cast fails if some other screen was started first.
		AppHarness.idle();
		return (LoginDialogActivity) openNext();
	}

	private void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	private void waitForToast(final String text) throws Exception {
		// Only the latest toast is compared, so an earlier toast with the same text does not count
		// once a newer one has appeared.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A Facebook user logged in on the device. */
	static void facebookToken() {
		// The token expires an hour from now and uses a nanoTime user id, so each call stands for
		// a Facebook user the platform has not seen.
		AccessToken.setCurrentAccessToken(new AccessToken("token", "YOUR_FACEBOOK_APP_ID", "fb" + System.nanoTime(),
				Collections.<String>emptyList(), Collections.<String>emptyList(), AccessTokenSource.FACEBOOK_APPLICATION_WEB,
				new Date(System.currentTimeMillis() + 3600000), new Date()));
	}

	/** Registers an account on the platform through the register screen. */
	private void register(String account, String password) throws Exception {
		// Goes through loginScreen, so the current user is logged out first. It only submits the
		// form; callers wait for the resulting Unity message or toast.
		click(loginScreen(), R.id.signUpBtn);
		Activity register = openNext();
		type(register, R.id.reg_account, account);
		type(register, R.id.reg_passWord, password);
		click(register, R.id.reg_page_btn);
	}

	@Test
	public void autoLoginLogsInTheDeviceGuestThenTheSavedAccount() throws Exception {
		activity.GetUnityMessage(1, "");
		waitFor(() -> unityMessages().size() == 1);
		// Pulls the digits between uin= and & out of the first message. If that part is missing,
		// the regex leaves the string whole and the next assert fails.
		String guest = unityMessages().get(0).replaceAll(".*uin=(\\d+)&.*", "$1");
		assertEquals(loginSuccess(guest), unityMessages().get(0));
		// A second login without logging out must reuse the same guest account, so the message
		// repeats word for word.
		activity.GetUnityMessage(1, "");
		waitFor(() -> unityMessages().size() == 2);
		assertEquals("the device keeps its guest account", loginSuccess(guest), unityMessages().get(1));

		// Registering also logs the new account in, which makes the third Unity message.
		register(email, "secret1");
		waitFor(() -> unityMessages().size() == 3);
		final List<AccountSession> sessions = new ArrayList<AccountSession>();
		// Asks the SDK for the current session. The checks show it is the registered email account
		// rather than the guest, and that it counts as bound (1).
		PopSDKApi.sdkLogin(activity, 0, sessions::add);
		waitFor(() -> sessions.size() == 1);
		assertEquals(unityMessages().get(2), loginSuccess(sessions.get(0).getUserName()));
		assertEquals(1, sessions.get(0).getIsBound());
	}

	@Test
	public void loginScreenChecksFieldsAndPassword() throws Exception {
		register(email, "secret1");
		waitFor(() -> unityMessages().size() == 1);
		LoginDialogActivity login = loginScreen();
		// The login screen prefills the last registered account.
		assertEquals("the saved account is filled in", email, ((EditText) login.findViewById(R.id.login_text_account)).getText().toString());
		type(login, R.id.login_text_account, "");
		click(login, R.id.loginInBtn);
		assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_text_account, email);
		type(login, R.id.login_text_pw, "");
		click(login, R.id.loginInBtn);
		assertEquals("Please enter a password of at least 6 characters", ShadowToast.getTextOfLatestToast());

		// Seven characters pass the length check, so this password reaches the platform. The
		// refusal comes back as a later toast, and the screen stays open for another try.
		type(login, R.id.login_text_pw, "wrong11");
		click(login, R.id.loginInBtn);
		waitForToast("Wrong email or password");
		assertFalse(login.isFinishing());

		type(login, R.id.login_text_pw, "secret1");
		click(login, R.id.loginInBtn);
		waitFor(() -> unityMessages().size() == 2);
		// Logging in with the right password sends the same LoginSuccess string as the login that
		// followed registration.
		assertEquals(unityMessages().get(0), unityMessages().get(1));
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginScreenLogsInGuestAndFacebookUsers() throws Exception {
		LoginDialogActivity login = loginScreen();
		click(login, R.id.btn_login_guest);
		waitFor(() -> unityMessages().size() == 1);
		// The guest button needs no fields filled; only the start of the string is checked because
		// the guest's uin is not known here.
		assertTrue(unityMessages().get(0).startsWith("GameControl.LoginSuccess(uin="));

		// The token has to be current before the click, because the Facebook button logs in with
		// it.
		facebookToken();
		click(loginScreen(), R.id.btn_login_fb);
		waitFor(() -> unityMessages().size() == 2);
		assertFalse("a Facebook account is its own", unityMessages().get(0).equals(unityMessages().get(1)));
		// The token's user id is unchanged, so a second Facebook login must give the same account
		// string.
		click(loginScreen(), R.id.btn_login_fb);
		waitFor(() -> unityMessages().size() == 3);
		assertEquals("the same Facebook user gets the same account", unityMessages().get(1), unityMessages().get(2));
	}

	@Test
	public void screensAndMessagesFollowTheSdkLanguage() throws Exception {
		// Re-initialising with "ar" switches the SDK language for screens opened afterwards. The
		// login screen then swaps its forgot-password view for the Arabic one and toasts in
		// Arabic.
		PopApi.sharedInstance().init(activity, "com.galralia.lorbevio", null, 2127, "ar");
		LoginDialogActivity login = loginScreen();
		assertEquals(View.GONE, login.findViewById(R.id.forgot_password_text).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.forgot_password_text_ar).getVisibility());
		type(login, R.id.login_text_account, "");
		click(login, R.id.loginInBtn);
		assertEquals("الرجاء إدخال بريدك الإلكتروني", ShadowToast.getTextOfLatestToast());

		// The language change reaches the register screen too: both its button text and its
		// empty-field toast are in Russian.
		PopApi.sharedInstance().init(activity, "com.galralia.lorbevio", null, 2127, "ru");
		click(loginScreen(), R.id.signUpBtn);
		RegisterDialogActivity register = (RegisterDialogActivity) openNext();
		assertEquals("Играть", ((Button) register.findViewById(R.id.reg_page_btn)).getText().toString());
		click(register, R.id.reg_page_btn);
		assertEquals("Введите адрес почты", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerChecksEmailAndPasswordAndRefusesATakenEmail() throws Exception {
		click(loginScreen(), R.id.signUpBtn);
		RegisterDialogActivity register = (RegisterDialogActivity) openNext();
		// The register screen shows all three prompt texts; the forgot-password screen reuses
		// these ids but hides the third.
		for (int prompt : new int[] {R.id.register_email_prompt_text1, R.id.register_email_prompt_text2, R.id.register_email_prompt_text3}) {
			assertTrue(register.findViewById(prompt).isShown());
		}
		// A value that is not an email address gets the same toast as an empty field.
		type(register, R.id.reg_account, "not-an-email");
		type(register, R.id.reg_passWord, "secret1");
		click(register, R.id.reg_page_btn);
		assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());
		type(register, R.id.reg_account, email);
		// Five characters is one short of the minimum of six, so this draws the password toast
		// even though the email is valid.
		type(register, R.id.reg_passWord, "abc12");
		click(register, R.id.reg_page_btn);
		assertEquals("Please enter a password of at least 6 characters", ShadowToast.getTextOfLatestToast());

		EditText password = (EditText) register.findViewById(R.id.reg_passWord);
		// Checking seePassword switches the password field to visible-password input.
		click(register, R.id.seePassword);
		assertTrue(((CheckBox) register.findViewById(R.id.seePassword)).isChecked());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());

		type(register, R.id.reg_passWord, "secret1");
		click(register, R.id.reg_page_btn);
		waitFor(() -> unityMessages().size() == 1);
		assertTrue(register.isFinishing());

		// Registering the same email again is refused with a toast and sends nothing to Unity, so
		// the count stays at 1.
		register(email, "other11");
		waitForToast("This email is already registered");
		assertEquals(1, unityMessages().size());
	}

	@Test
	public void forgotPasswordAsksForAResetOfAKnownEmail() throws Exception {
		register(email, "secret1");
		waitFor(() -> unityMessages().size() == 1);
		// The English link is the one clicked, since the default language shows it; under "ar" it
		// is hidden.
		click(loginScreen(), R.id.forgot_password_text);
		ForgotPwDialogActivity forgot = (ForgotPwDialogActivity) openNext();
		assertFalse("no password prompt", forgot.findViewById(R.id.register_email_prompt_text3).isShown());
		type(forgot, R.id.reg_account, "");
		click(forgot, R.id.reg_page_btn);
		assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());
		// Validation has two local steps: an empty field gets the enter-email toast and a
		// malformed value the format toast. Only a well-formed address reaches the platform.
		type(forgot, R.id.reg_account, "nobody");
		click(forgot, R.id.reg_page_btn);
		assertEquals("The email format is wrong", ShadowToast.getTextOfLatestToast());
		// Putting "nobody" in front gives a well-formed address that was never registered.
		type(forgot, R.id.reg_account, "nobody" + email);
		click(forgot, R.id.reg_page_btn);
		waitForToast("This email is not registered");
		type(forgot, R.id.reg_account, email);
		click(forgot, R.id.reg_page_btn);
		waitForToast("A password reset email has been sent");
		// The harness platform records each reset request as "reset " followed by the email.
		assertTrue(AppHarness.platform.records.contains("reset " + email));
	}

	@Test
	public void guestBindsToEmailOrFacebookAndUnityIsTold() throws Exception {
		// The guest must be logged in before the bind request opens the bind screen.
		activity.GetUnityMessage(1, "");
		waitFor(() -> unityMessages().size() == 1);
		activity.GetUnityMessage(10, "");
		AppHarness.idle();
		BindAccountActivity bind = (BindAccountActivity) openNext();
		click(bind, R.id.bind_email_btn);
		LoginDialogActivity login = (LoginDialogActivity) openNext();
		// Opened from the bind screen, the login screen relabels its button Bind, and submitting
		// it binds the guest instead of logging in.
		assertEquals("Bind", ((Button) login.findViewById(R.id.loginInBtn)).getText().toString());
		type(login, R.id.login_text_account, email);
		type(login, R.id.login_text_pw, "secret1");
		click(login, R.id.loginInBtn);
		waitFor(() -> unityMessages().size() == 2);
		// A successful bind sends GameControl.SDKBindSuccess() rather than a login string, and it
		// sets the SDK's bind status.
		assertEquals("GameControl.SDKBindSuccess()", unityMessages().get(1));
		assertTrue(PopApi.sharedInstance().isBindStatus());
	}

	@Test
	public void autoLoginLogsInAfterARefusedBind() throws Exception {
		// The email is registered first, then the device switches to a guest, so binding that same
		// email must fail.
		register(email, "secret1");
		waitFor(() -> unityMessages().size() == 1);
		click(loginScreen(), R.id.btn_login_guest);
		waitFor(() -> unityMessages().size() == 2);
		activity.GetUnityMessage(10, "");
		AppHarness.idle();
		click(openNext(), R.id.bind_email_btn);
		LoginDialogActivity bind = (LoginDialogActivity) openNext();
		// Only the password is typed. The account field keeps the prefilled email that is already
		// registered, so the platform refuses the bind.
		type(bind, R.id.login_text_pw, "secret1");
		click(bind, R.id.loginInBtn);
		waitForToast("This email is already registered");
		final List<AccountSession> sessions = new ArrayList<AccountSession>();
		PopSDKApi.sdkLogin(activity, 0, sessions::add);
		waitFor(() -> sessions.size() == 1);
		// After the refused bind, a login still reports the registered account from the first
		// message.
		assertEquals(unityMessages().get(0), loginSuccess(sessions.get(0).getUserName()));
	}

	@Test
	public void guestBindsToFacebookThroughTheSdk() throws Exception {
		final List<AccountSession> bound = new ArrayList<AccountSession>();
		PopSDKApi.sdkLogin(activity, 0, bound::add);
		waitFor(() -> bound.size() == 1);
		// A fresh device logs in as an unbound guest (0). The session is removed so that the list
		// afterwards counts only the bind callback.
		assertEquals(0, bound.remove(0).getIsBound());
		facebookToken();
		// This opens the bind screen. With a token set, its Facebook button binds the current user
		// and reports a bound session.
		PopSDKApi.sdkBindAccount(activity, bound::add);
		AppHarness.idle();
		click(openNext(), R.id.bind_facebook_btn);
		waitFor(() -> bound.size() == 1);
		assertEquals(1, bound.get(0).getIsBound());
		assertEquals(PopApi.getNowLoginUser(), bound.get(0).getUserName());
	}
}
