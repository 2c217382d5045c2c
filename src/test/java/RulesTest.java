/*
 * Checks the rules that the feature tests rest on: lives lost to wrong answers, exam failure and
 * graduation, and payment through a carrier that fails some sends. Each test starts a game, fixes
 * the die with a seed or sets fields directly, then answers the questions, right or wrong, in a
 * fixed pattern.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules that the jobs rest on. */
public class RulesTest extends Handset
{
	@Test
	public void wrongAnswerCostsALifeAndLightsNoLight()
	{
		QuizCanvas game = paidGame();
		toQuiz(game, 3);
		for (int question = 0; question < 3; question++)
		{
			// Only the first answer is wrong: lives fall from 5 to 4, and because the section was
			// not all right, no light is lit.
			answer(game, question != 0);
			press('0');
		}
		assertEquals(4, game.lives);
		assertEquals(0, game.progress);
		assertEquals("back to the board", 1, game.screenState);
	}

	@Test
	public void examWithFourOfEightFailsAndProgressFallsBack()
	{
		QuizCanvas game = paidGame();
		toExam(game, 6);
		for (int question = 0; question < 8; question++)
		{
			// Alternate answers score 4 of 8, one in each pair, so each section shows 1. The
			// failed exam drops progress from 6 to 0 and keeps level 1.
			answer(game, question % 2 == 0);
			press('0');
		}
		assertArrayEquals(new int[] {1, 1, 1, 1}, game.sectionScores);
		press('0');
		assertEquals(0, game.progress);
		assertEquals(1, game.level);
		assertEquals(1, game.screenState);
	}

	@Test
	public void examPassedAtEighteenShowsTheGraduationThenANewGame()
	{
		QuizCanvas game = paidGame();
		game.level = 3;
		toExam(game, 18);
		// At level 3, all four options are shown.
		assertEquals(4, game.quiz.optionTexts().length);
		for (int question = 0; question < 8; question++)
		{
			answer(game, true);
			press('0');
		}
		waitFor("the graduation picture", () -> game.won && game.finished && game.imageBank.upupImage != null);
		waitFor("a new game", () -> midlet.gameCanvas != game);
	}

	@Test
	public void carrierPaymentRetriesWhatIsMissingAndPaysBothTrialForms() throws Exception
	{
		// With limit 1, the first payment's two sends get one through and one refused, which
		// brings up the retry form.
		try (Carrier carrier = new Carrier(1))
		{
			QuizCanvas game = newGame();
			toQuiz(game, 3);
			answer(game, true);
			waitFor("the payment form", () -> current() instanceof PaymentForm);
			command("是");
			waitFor("the retry form", () -> current() instanceof RetryForm);
			assertEquals(0, records("IsPaid").length);
			carrier.limit = 4;
			command("重试");
			// After the limit is raised, the retry sends only the missing message: accepted goes
			// from 1 to 2 and FPaid is written.
			waitFor("FPaid", () -> carrier.accepted == 2 && records("IsPaid").length == 1);
			assertEquals("FPaid", records("IsPaid")[0]);
			game.lastProgress = 6;
			waitFor("the second payment form", () -> current() instanceof PaymentForm && game.messageType == 2);
			command("是");
			waitFor("SPaid", () -> records("IsPaid").length == 2);
			assertArrayEquals(new String[] {"FPaid", "SPaid"}, records("IsPaid"));
			// The second payment takes two more sends, bringing accepted to 4.
			assertEquals(4, carrier.accepted);
		}
	}
}
