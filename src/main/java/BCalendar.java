import java.time.LocalDate;

/**
 * A calendar date, today when made. Months run 1 to 12.
 */
class BCalendar {
	private LocalDate m_date = LocalDate.now();

	public int getYear() {
		return m_date.getYear();
	}

	public int getMonth() {
		return m_date.getMonthValue();
	}

	public int getDay() {
		return m_date.getDayOfMonth();
	}

	/**
	 * The weekday of the first of the month, 0 for Sunday to 6 for Saturday.
	 */
	public int getFirstDayOfMonth() {
		return m_date.withDayOfMonth(1).getDayOfWeek().getValue() % 7;
	}

	public void setDate(int year, int month, int day) {
		m_date = LocalDate.of(year, month, day);
	}
}
