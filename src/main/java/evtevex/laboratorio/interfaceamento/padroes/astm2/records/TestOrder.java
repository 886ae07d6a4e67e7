/*
 * Models a test order record as a positional FieldList and reads one back. getFields writes the
 * specimen id, the instrument-specific id, the universal test ids as repetitions, the priority,
 * the specimen date, the action and the report type into fixed positions, and leaves every other
 * position null. setFields reads those same positions back and rebuilds the test list from
 * scratch. The nested enums map each coded value to its one-letter id and back, and return null
 * for an id they don't know.
 */
package evtevex.laboratorio.interfaceamento.padroes.astm2.records;

import evtevex.laboratorio.interfaceamento.padroes.astm2.Field;
import evtevex.laboratorio.interfaceamento.padroes.astm2.FieldList;
import evtevex.laboratorio.interfaceamento.padroes.astm2.InstrumentSpecificId;
import evtevex.laboratorio.interfaceamento.padroes.astm2.Record;
import evtevex.laboratorio.interfaceamento.padroes.astm2.RecordType;
import evtevex.laboratorio.interfaceamento.padroes.astm2.UniversalTestId;
import evtevex.util.Funcoes;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TestOrder implements Record {

	/**
	 * Written to position 2; on read only the first component of that field is kept.
	 */
	private String specimenId;
	/**
	 * Created up front because both getFields and setFields call it without a null check.
	 */
	private InstrumentSpecificId instrumentSpecificId = new InstrumentSpecificId();	
	/**
	 * The order of this list is the order in which the test ids are written as repetitions of
	 * position 4.
	 */
	private List<UniversalTestId> universalTestIds = new ArrayList<>();;
	/**
	 * These defaults only hold for objects built in code: setFields sets priority to ROUTINE but
	 * action and reportType to null when their fields are missing.
	 */
	private Priority priority = Priority.ROUTINE;
	private Action action = Action.REQUEST_FOR_NEW_SAMPLE;
	private ReportType reportType = ReportType.ORDER_RECORD;
	/**
	 * Null leaves position 8 empty on output.
	 */
	private Date specimenDate;
	
	
	
	public TestOrder() {
		super();
	}
	
	public Date getSpecimenDate() {
		return specimenDate;
	}
	
	public void setSpecimenDate(Date specimenDate) {
		this.specimenDate = specimenDate;
	}
	
	public String getSpecimenId() {
		return specimenId;
	}
	
	public void setSpecimenId(String specimenId) {
		this.specimenId = specimenId;
	}

	public InstrumentSpecificId getInstrumentSpecificId() {
		return instrumentSpecificId;
	}
	
	public void setInstrumentSpecificId(
			InstrumentSpecificId instrumentSpecificId) {
		this.instrumentSpecificId = instrumentSpecificId;
	}
	
	public Priority getPriority() {
		return priority;
	}
	
	public void setPriority(Priority priority) {
		this.priority = priority;
	}
	
	public Action getAction() {
		return action;
	}
	
	public void setAction(Action action) {
		this.action = action;
	}
	
	public ReportType getReportType() {
		return reportType;
	}
	
	public void setReportType(ReportType reportType) {
		this.reportType = reportType;
	}
	
	public void addUniversalTestId(UniversalTestId testId) {
		this.universalTestIds.add(testId);
	}
	
	/**
	 * Returns the internal list itself, so a caller's changes show up in the next getFields call.
	 */
	public List<UniversalTestId> getUniversalTestIds() {
		return this.universalTestIds;
	}

	@Override
	public RecordType getType() {
		return RecordType.TEST_ORDER;
	}

	@Override
	public FieldList getFields(int sequenceNumber) {
		// Despite its name, this field carries the universal test ids, one repetition each, and
		// goes to position 4.
		Field instrumentSpecificIdField = new Field();
		for(UniversalTestId test : universalTestIds) {
			instrumentSpecificIdField.addToRepetition(test.getField());
		}
		// Always written with a four-digit year (14 digits), even though setFields also accepts a
		// 12-digit form.
		Field specimenDateField = specimenDate != null ? new Field(Funcoes.formataData("yyyyMMddHHmmss", specimenDate)) : null;
		// The arguments are positions 0 to 30: 0 type, 1 sequence, 2 specimen id, 3 instrument id,
		// 4 tests, 5 priority, 8 date, 11 action, 25 report type. Moving an entry shifts every
		// later position, and setFields reads by the same indices.
		FieldList fields = new FieldList(
				new Field(this.getType().getId()),
				Field.valueOf(sequenceNumber),
				new Field(specimenId),
				instrumentSpecificId.getField(),
				instrumentSpecificIdField,
				priority != null ? new Field(priority.getId()) : null,
				null,
				null,
				specimenDateField,
				null,
				null,
				action != null ? new Field(action.getId()) : null,
				null,
				null,
				null,
				null,
				null,
				null,
				null,
				null,
				null,
				null,
				null,
				null,
				null,
				reportType != null ? new Field(reportType.getId()) : null,
				null,
				null,
				null,
				null,
				null);
		return fields;
	}

	@Override
	public void setFields(FieldList fields) {
		if(fields.exists(2)) {
			specimenId = fields.get(2).getFirstComponent();
		}
		if(fields.exists(3)) {
			this.instrumentSpecificId.setField(fields.get(3));
		}
		// Cleared before reading so that calling setFields twice doesn't pile up tests from
		// earlier records.
		this.universalTestIds.clear();
		if(fields.exists(4)) {
			// A repeated field gives one test per repetition; a single field gives one test only
			// if its first component is non-null; otherwise the list stays empty.
			if(fields.get(4).isRepetition()) {
				for(Field fieldTest : fields.get(4).getComponentsRepetition()) {
					UniversalTestId test = new UniversalTestId();
					test.setFiled(fieldTest);
					this.universalTestIds.add(test);
				}
			}
			else if(fields.get(4).getFirstComponent() != null) {
				UniversalTestId test = new UniversalTestId();
				test.setFiled(fields.get(4));
				this.universalTestIds.add(test);
			}
		}
		// A missing or blank field gives ROUTINE; an unrecognised code gives null from
		// getValueById.
		priority = (!fields.exists(5) || Funcoes.textoVazio(fields.get(5).getFirstComponent()) ? Priority.ROUTINE : Priority.getValueById(fields.get(5).getFirstComponent()));
		// When the date field is missing or blank, the previous specimenDate is kept rather than
		// cleared.
		if(fields.exists(8) && !Funcoes.textoVazio(fields.get(8).getFirstComponent())) {
			String format;
			// Exactly 12 characters means a two-digit year; any other length is parsed with the
			// 14-character pattern.
			if(fields.get(8).getFirstComponent().length() == 12) {
				format = "yyMMddHHmmss";
			}
			else {
				format = "yyyyMMddHHmmss";
			}
			specimenDate = Funcoes.getData(format, fields.get(8).getFirstComponent());
		}
		action = (!fields.exists(11) || Funcoes.textoVazio(fields.get(11).getFirstComponent()) ? null : Action.getValueById(fields.get(11).getFirstComponent()));
		reportType = (!fields.exists(25) || Funcoes.textoVazio(fields.get(25).getFirstComponent()) ? null : ReportType.getValueById(fields.get(25).getFirstComponent()));
	}

	public enum ProcessingId {
		PRODUCTION("P"),
		DEBUGGIN("D");
		
		private String id;

		private ProcessingId(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
		
		/**
		 * Linear scan with a case-sensitive equals; a null or unknown id returns null.
		 */
		public static ProcessingId getValueById(String id) {
			for(ProcessingId processingId : values()) {
				if(processingId.getId().equals(id)) {
					return processingId;
				}
			}
			return null;
		}
		
	}
	
	public enum Priority {
		ROUTINE("R"),
		STAT("S"),
		AS_SOON_AS_POSSIBLE("A"),
		CALL_BACK("C"),
		PREOPERATIVE("P");
		
		private String id;

		private Priority(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
		
		/**
		 * Same lookup as the other enums: an exact one-letter match, otherwise null.
		 */
		public static Priority getValueById(String id) {
			for(Priority priority : values()) {
				if(priority.getId().equals(id)) {
					return priority;
				}
			}
			return null;
		}
		
	}
	
	public enum Action {
		ADD_TO_EXISTING_SAMPLE("A"),
		CANCEL_TESTS_LISTED("C"),
		REQUEST_FOR_NEW_SAMPLE("N"),
		PENDING_SAMPLE("P"),
		SAMPLE_IN_PRECESS("X"),
		IGNORED("L");
		
		private String id;

		private Action(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
		
		public static Action getValueById(String id) {
			for(Action action : values()) {
				if(action.getId().equals(id)) {
					return action;
				}
			}
			return null;
		}
		
	}
	
	public enum ReportType {
		FINAL_RESULTS("F"),
		ORDER_RECORD("O"),
		PENDING_IN_INSTRUMENT("I"),
		NO_RECORD("Z"),
		RESPONSE_TO_QUERY("Q");
		
		private String id;

		private ReportType(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
		
		public static ReportType getValueById(String id) {
			for(ReportType reportType : values()) {
				if(reportType.getId().equals(id)) {
					return reportType;
				}
			}
			return null;
		}
		
	}
	
}
