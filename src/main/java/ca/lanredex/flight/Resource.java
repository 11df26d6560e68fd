package ca.lanredex.flight;

//Looks a name up among the MIDlet's JAD/manifest properties; a missing property gives "".
public final class Resource extends TextTransform {
	public final String transform(String in) {
		// J2MEApp.instance must be set before the first lookup.
		String value = J2MEApp.instance.getAppProperty(in);
		return value != null ? value : "";
	}
}
