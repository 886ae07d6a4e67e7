/*
 * Holds ten component strings of a range identifier and maps them to and from a single Field. A
 * patient id and a specimen id come first, followed by the same eight components that
 * InstrumentSpecificId uses. Positions are therefore shifted by two relative to that class, so
 * sequence number is index 2 here, not 0.
 */
package evtevex.laboratorio.interfaceamento.padroes.astm2;

public class RangeId {
	
	/**
	 * Each member is stored as raw text, and no parsing or validation happens in the setters or in
	 * setField.
	 */
	private String patientId;
	private String specimenId;
	private String sequenceNumber;
	private String carrierNumber;
	private String positionInCarrier;
	private String format;
	private String dataCarrierType;
	private String containerType;
	private String containerCapType;
	private String initialVolumeInMl;
	
	public String getPatientId() {
		return patientId;
	}
	
	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}
	
	public String getSpecimenId() {
		return specimenId;
	}
	
	public void setSpecimenId(String specimenId) {
		this.specimenId = specimenId;
	}
	
	public String getSequenceNumber() {
		return sequenceNumber;
	}
	
	public void setSequenceNumber(String sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
	
	public String getCarrierNumber() {
		return carrierNumber;
	}
	
	public void setCarrierNumber(String carrierNumber) {
		this.carrierNumber = carrierNumber;
	}
	
	public String getPositionInCarrier() {
		return positionInCarrier;
	}
	
	public void setPositionInCarrier(String positionInCarrier) {
		this.positionInCarrier = positionInCarrier;
	}
	
	public String getFormat() {
		return format;
	}
	
	public void setFormat(String format) {
		this.format = format;
	}
	
	public String getDataCarrierType() {
		return dataCarrierType;
	}
	
	public void setDataCarrierType(String dataCarrierType) {
		this.dataCarrierType = dataCarrierType;
	}
	
	public String getContainerType() {
		return containerType;
	}
	
	public void setContainerType(String containerType) {
		this.containerType = containerType;
	}
	
	public String getContainerCapType() {
		return containerCapType;
	}
	
	public void setContainerCapType(String containerCapType) {
		this.containerCapType = containerCapType;
	}

	public String getInitialVolumeInMl() {
		return initialVolumeInMl;
	}
	
	public void setInitialVolumeInMl(String initialVolumeInMl) {
		this.initialVolumeInMl = initialVolumeInMl;
	}
	
	/**
	 * Creates a fresh Field on each call with the ten members in declaration order. Null members
	 * stay as null components.
	 */
	public Field getField() {
		return new Field(this.patientId, this.specimenId, this.sequenceNumber, this.carrierNumber, this.positionInCarrier, this.format, this.dataCarrierType, this.containerType, this.containerCapType, this.initialVolumeInMl);
	}
	
	/**
	 * Reads indexes 0 to 9 by position, and missing trailing components become null through
	 * Field.getComponent. For example, a Field holding only a patient id and a specimen id clears
	 * the other eight members. The argument must not be null.
	 */
	public void setField(Field field) {
		this.patientId = field.getComponent(0);
		this.specimenId = field.getComponent(1);
		this.sequenceNumber = field.getComponent(2);
		this.carrierNumber = field.getComponent(3);
		this.positionInCarrier = field.getComponent(4);
		this.format = field.getComponent(5);
		this.dataCarrierType = field.getComponent(6);
		this.containerType = field.getComponent(7);
		this.containerCapType = field.getComponent(8);
		this.initialVolumeInMl = field.getComponent(9);
	}
}
