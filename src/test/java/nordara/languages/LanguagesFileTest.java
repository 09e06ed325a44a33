/*
 * Checks the LANGUAGES.csv in the working directory. It must load, hold exactly ENGLISH and CZECH,
 * and name each language in each language. Every key the main sources look up must have non-blank
 * text in both, and format strings must be usable and agree between the two. Languages keeps its
 * texts in static state read through static methods, so the test that loads its own file reloads
 * the shipped one afterwards. Keys are found by scanning src/main/java with regular expressions,
 * so only lookups written in the recognized forms are counted.
 */
package nordara.languages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Checks the shipped LANGUAGES.csv (in the working directory) against Languages and the keys the
 * code looks up.
 */
public class LanguagesFileTest {

	// The argument up to the first ')': a literal, a choice of literals (a ? "X" : "Y") or a constant.
	private static final Pattern LOOKUP = Pattern.compile("getTranslation\\(([^;)]*)\\)");
	/**
	 * Applied to the lookup's argument, it takes every quoted string, so both branches of a
	 * conditional are collected.
	 */
	private static final Pattern LITERAL = Pattern.compile("\"([^\"]+)\"");
	/**
	 * Used with matches(), so the whole argument must be one upper-case identifier, optionally
	 * padded with spaces.
	 */
	private static final Pattern CONSTANT = Pattern.compile("\\s*([A-Z_][A-Z0-9_]*)\\s*");
	/**
	 * Collects String NAME = "value" declarations so a constant passed to getTranslation can be
	 * turned into its key; the map is rebuilt per source file.
	 */
	private static final Pattern STRING_CONSTANT = Pattern.compile("String\\s+([A-Za-z_]\\w*)\\s*=\\s*\"([^\"]*)\"");
	// Column-name lists hold keys that are translated later, e.g. Languages.getFramTableColumnNames.
	private static final Pattern COLUMN_KEY = Pattern.compile("columnNames\\.add\\(\\s*\"([^\"]+)\"\\s*\\)");
	/**
	 * Optional argument index, flags, width, precision, then the conversion letter or %; for
	 * example %1$-5.2f matches as one specifier.
	 */
	private static final Pattern FORMAT_SPECIFIER = Pattern.compile("%(\\d+\\$)?[-#+ 0,(]*\\d*(\\.\\d+)?[a-zA-Z%]");

	private Languages load() {
		// Reloading also resets the static translations to the shipped file, with ENGLISH as the
		// current language.
		Languages languages = new Languages(new File("LANGUAGES.csv"), "ENGLISH");
		// On failure the read error becomes the assertion message.
		assertTrue(languages.getFileReadError(), languages.getFileReadOK());
		return languages;
	}

	@Test
	public void fileLoadsWithBothLanguagesAndNamesThem() {
		Languages languages = load();
		// Compared as sorted sets, so the order of the header columns does not matter.
		assertEquals(new TreeSet<String>(List.of("CZECH", "ENGLISH")), new TreeSet<String>(Languages.translations.keySet()));
		// The language menu shows every header code translated into the current language.
		for (String current : Languages.translations.keySet()) {
			languages.setActualLanguage(current);
			for (String code : Languages.translations.keySet()) {
				assertTrue(current + " has no name for " + code, isText(Languages.getTranslation(code)));
			}
		}
		// Decoded as windows-1250, so Czech letters come out right only if the file is saved that way.
		languages.setActualLanguage("CZECH");
		assertEquals("Česky", Languages.getTranslation("CZECH"));
	}

	@Test
	public void blankLinesInALanguageFileAreSkipped() throws IOException {
		Path file = Files.createTempFile("languages", ".csv");
		try {
			// A blank line sits between the two rows and at the end; SECOND must still resolve
			// after it.
			Files.write(file, "CONST;ENGLISH;CZECH\nFIRST;a;b\n\nSECOND;c;d\n\n".getBytes("windows-1250"));
			Languages languages = new Languages(file.toFile(), "ENGLISH");
			assertTrue(languages.getFileReadError(), languages.getFileReadOK());
			assertEquals("c", Languages.getTranslation("SECOND"));
		} finally {
			Files.delete(file);
			// Restores the shipped texts in the shared static state, so tests run after this one
			// see them again.
			load();
		}
	}

	@Test
	public void everyKeyTheCodeLooksUpHasATextInEachLanguage() throws IOException {
		Languages languages = load();
		Set<String> keys = keysUsedInCode();
		// Guards against a scan that quietly stops matching and would let the check below pass
		// with few or no keys.
		assertTrue("source scan found only " + keys.size() + " keys", keys.size() > 300);
		List<String> missing = new ArrayList<String>();
		for (String language : Languages.translations.keySet()) {
			languages.setActualLanguage(language);
			for (String key : keys) {
				// Null and whitespace-only results both count as missing.
				if (!isText(Languages.getTranslation(key))) {
					missing.add(language + ":" + key);
				}
			}
		}
		// Compared with an empty list so a failure prints every missing language:key pair.
		assertEquals(new ArrayList<String>(), missing);
	}

	@Test
	public void formatSpecifiersAreValidAndMatchBetweenLanguages() {
		load();
		Map<String, String> english = Languages.translations.get("ENGLISH");
		Map<String, String> czech = Languages.translations.get("CZECH");
		List<String> problems = new ArrayList<String>();
		// Only English keys are walked, sorted so problems are reported in a stable order.
		for (String key : new TreeSet<String>(english.keySet())) {
			List<String> englishSpecs = argumentSpecifiers(english.get(key));
			// English is compared with itself, which always agrees, so that pass only checks that
			// its text formats.
			for (Map<String, String> texts : List.of(english, czech)) {
				String text = texts.get(key);
				// Keys without a Czech text are skipped here.
				if (text == null) {
					continue;
				}
				if (!englishSpecs.equals(argumentSpecifiers(text))) {
					problems.add(key + ": " + englishSpecs + " vs " + argumentSpecifiers(text));
				}
				try {
					// Bad specifiers or arguments of the wrong type throw runtime exceptions from
					// String.format, and these are reported as problems.
					String.format(text, sampleArguments(argumentSpecifiers(text)));
				} catch (RuntimeException ex) {
					problems.add(key + ": " + ex);
				}
			}
		}
		assertEquals(new ArrayList<String>(), problems);
	}

	private static boolean isText(String text) {
		return text != null && text.trim().length() > 0;
	}

	/** Conversions that take an argument, in order; %% and %n take none. */
	private static List<String> argumentSpecifiers(String text) {
		List<String> specs = new ArrayList<String>();
		Matcher m = FORMAT_SPECIFIER.matcher(text);
		while (m.find()) {
			// For example "%d%% of %s%n" yields [%d, %s].
			if (!m.group().equals("%%") && !m.group().equals("%n")) {
				specs.add(m.group());
			}
		}
		return specs;
	}

	private static Object[] sampleArguments(List<String> specs) {
		Object[] args = new Object[specs.size()];
		for (int i = 0; i < args.length; i++) {
			// The conversion is the last character: d and x get the Integer 1, f gets the Double
			// 1.0, and any other conversion gets the String x.
			char conversion = specs.get(i).charAt(specs.get(i).length() - 1);
			args[i] = (conversion == 'd' || conversion == 'x') ? (Object) 1 : (conversion == 'f' ? (Object) 1.0 : "x");
		}
		return args;
	}

	private static Set<String> keysUsedInCode() throws IOException {
		Set<String> keys = new TreeSet<String>();
		List<Path> sources;
		// Relative to the working directory; try-with-resources closes the walk's directory
		// handles.
		try (Stream<Path> walk = Files.walk(Paths.get("src", "main", "java"))) {
			sources = walk.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
		}
		for (Path source : sources) {
			String code = new String(Files.readAllBytes(source), StandardCharsets.UTF_8);
			Map<String, String> constants = new HashMap<String, String>();
			Matcher m = STRING_CONSTANT.matcher(code);
			while (m.find()) {
				// A later declaration with the same name replaces an earlier one.
				constants.put(m.group(1), m.group(2));
			}
			m = COLUMN_KEY.matcher(code);
			while (m.find()) {
				keys.add(m.group(1));
			}
			m = LOOKUP.matcher(code);
			while (m.find()) {
				String argument = m.group(1);
				Matcher literal = LITERAL.matcher(argument);
				while (literal.find()) {
					keys.add(literal.group(1));
				}
				Matcher constant = CONSTANT.matcher(argument);
				// Only constants declared in the same source file are resolved.
				if (constant.matches() && constants.containsKey(constant.group(1))) {
					keys.add(constants.get(constant.group(1)));
				}
			}
		}
		return keys;
	}
}
