/**
 * Holds a name, number and location, defaulting to empty and zero.
 */
class FileNames {
	String	name;
	int		number;
	int		location;

	FileNames() {
		name = "";
		number = 0;
		location = 0;
	}
}
