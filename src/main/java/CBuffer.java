//
// Buffer class
//

class CBuffer {
	/**
	 * Holds at most 1000 copied lines between resets.
	 */
	String copied_lines[] = new String[1000];
	int line_count = 0;
	Filter	outerparent;

	CBuffer(Filter tmpparent) {
		outerparent = tmpparent;
	}

	public void reset () {
		line_count = 0;
	}

	public void addline(String text) {
		// Lines are ignored while edit_type is 2.
		if (outerparent.edit_type != 2)
			copied_lines[line_count++] = text;
	}

	public boolean has_lines() {
		if (line_count > 0)
			return true;
		else
			return false;
	}

	public void paste_lines() {
		String		tmpstr;

		// The first copied line must be at least five characters long. A GROUP first line adds a
		// group instead of pasting the buffer.
		if (copied_lines[0].substring(0, 5).equals("GROUP")) {		// this is a group of lines
			outerparent.filterList.add_group();
			return;
		}
		int index;
		if (outerparent.CritList.getSelectedIndex() != -1)
			index = outerparent.CritList.getSelectedIndex();
		else
			index = outerparent.CritList.getItemCount();

		// Check to see if this index is in a group.
		if (index < outerparent.CritList.getItemCount()) {
			tmpstr = outerparent.filterList.get_line(index);
			String listtype = tmpstr.substring(179, 181);
			String field_name = tmpstr.substring(149, 179).trim();
			// A run of 07 or 08 lines with the same field name (columns 149-178) is a group unless
			// column 281 is '*'. The index moves past the run so the paste never splits it. With
			// item 3 selected, a group at 3-5 and six items, insertion starts at 6.
			if (listtype.equals("07") || listtype.equals("08")) {
				if (tmpstr.charAt(281) != '*')	{
					while (tmpstr.substring(179, 181).equals(listtype) &&
							tmpstr.substring(149, 179).trim().equals(field_name))
					{
						index++;
						if (index == outerparent.CritList.getItemCount())
							break;
						tmpstr = outerparent.filterList.get_line(index);
					}
				}
			}
		}

		// Now, the index is either just past this group
		// or past the end of the list.  So, add the lines at this index.
		for (int cnt = 0; cnt < line_count; cnt++)
			outerparent.filterList.add_line(copied_lines[cnt], index++);
		String listtype = copied_lines[0].substring(179, 181);
		if (listtype.equals("07") || listtype.equals("08"))
			outerparent.filterList.smash_lists();
		outerparent.filterList.myshow ();
	}
}
