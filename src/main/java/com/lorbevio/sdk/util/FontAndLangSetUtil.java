/*
 * Static holder of the font asset path, plus lookup tables for user messages and Facebook button
 * labels. Both lookups pick the innermost column with language(), which reads PopApi's language on
 * every call, so a language change applies from the next lookup. The font stays null until setFont
 * is called.
 */
package com.lorbevio.sdk.util;

import android.widget.Button;

import com.lorbevio.sdk.PopApi;

/**
 * The font asset of the SDK's screens, and the messages and Facebook button texts in the SDK's
 * language (en, ru, ar; any other language gets English).
 */
public class FontAndLangSetUtil {

	private static String font;

	public static void setFont(String font) {
		FontAndLangSetUtil.font = font;
	}

	public static String getFont() {
		return font;
	}

	/** {en, ru, ar} by code: {flag true, flag false}; a null second message means the first serves both. */
	private static final String[][][] MESSAGES = {
		/* 0 */ {null, null},
		/* 1 */ {{"Network error, please check your connection", "Ошибка сети, проверьте подключение", "خطأ في الشبكة، تحقق من اتصالك"}, null},
		/* 2 */ {{"Please enter your email", "Введите адрес почты", "الرجاء إدخال بريدك الإلكتروني"},
			{"The email format is wrong", "Неверный формат почты", "صيغة البريد الإلكتروني غير صحيحة"}},
		/* 3 */ {{"Please enter a password of at least 6 characters", "Введите пароль не короче 6 символов", "الرجاء إدخال كلمة مرور من 6 أحرف على الأقل"}, null},
		/* 4 */ {{"Payment succeeded", "Оплата прошла успешно", "تم الدفع بنجاح"}, null},
		/* 5 */ {{"Please try again later", "Попробуйте позже", "الرجاء المحاولة لاحقًا"},
			{"Payment failed", "Оплата не прошла", "فشل الدفع"}},
		/* 6 */ {{"Wrong email or password", "Неверная почта или пароль", "البريد الإلكتروني أو كلمة المرور غير صحيحة"}, null},
		/* 7 */ {{"This email is already registered", "Эта почта уже зарегистрирована", "هذا البريد الإلكتروني مسجل بالفعل"}, null},
		/* 8 */ {{"This email is not registered", "Эта почта не зарегистрирована", "هذا البريد الإلكتروني غير مسجل"}, null},
		/* 9 */ {{"A password reset email has been sent", "Письмо для сброса пароля отправлено", "تم إرسال رسالة إعادة تعيين كلمة المرور"}, null},
		/* 10 */ {{"This account is already bound", "Этот аккаунт уже привязан", "هذا الحساب مرتبط بالفعل"}, null},
		/* 11 */ {{"The order was not found", "Заказ не найден", "لم يتم العثور على الطلب"}, null},
	};

	/** {en, ru, ar} for like (1), share (2), invite (3): {not done, done}. */
	private static final String[][][] FACEBOOK = {
		{{"Like", "Мне нравится", "اعجاب"}, {"Liked", "Понравилось", "تم الإعجاب"}},
		{{"Share", "Поделиться", "شارك"}, {"Shared", "Опубликовано", "تمت المشاركة"}},
		{{"Invite", "Пригласить", "دعوة"}, {"Invited", "Приглашены", "تمت الدعوة"}},
	};

	/**
	 * Maps PopApi's language to a table column: "ru" gives 1, "ar" gives 2, and anything else,
	 * null included, gives 0, English.
	 */
	private static int language() {
		if ("ru".equals(PopApi.getPopLanguage())) {
			return 1;
		} else if ("ar".equals(PopApi.getPopLanguage())) {
			return 2;
		}
		return 0;
	}

	/**
	 * The message shown for a code (see MESSAGES; an unknown code gets code 5's); flag picks the
	 * first (true) or second (false) message of codes that have two.
	 */
	public static String errorNetWork(int code, boolean flag) {
		// Codes outside 1 to 11 fall back to code 5: code 0, -3 and 12 all get code 5's messages.
		String[][] messages = code > 0 && code < MESSAGES.length ? MESSAGES[code] : MESSAGES[5];
		// Code 2 with flag false in "ru" reads MESSAGES[2][1][1], the wrong-format message. Code 4
		// with flag false has no second message and reads MESSAGES[4][0].
		String[] message = flag || messages[1] == null ? messages[0] : messages[1];
		return message[language()];
	}

	/**
	 * Sets the like (1), share (2) or invite (3) button's text for its state.
	 */
	public static void faceookLanguage(Button button, boolean done, int type) {
		// type must be 1 to 3 and is shifted to a zero-based row; any other type throws
		// ArrayIndexOutOfBoundsException. For example, type 2, done true and "ar" read
		// FACEBOOK[1][1][2].
		button.setText(FACEBOOK[type - 1][done ? 1 : 0][language()]);
	}
}
