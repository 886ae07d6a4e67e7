/*
 * Holds the eight components of an instrument-specific identifier as strings and converts them to
 * and from a single Field. getField and setField share one fixed component order, from sequence
 * number at index 0 to initial volume at index 7, so reordering one of them means changing the
 * other as well.
 */
package evtevex.laboratorio.interfaceamento.padroes.astm2;

public class InstrumentSpecificId {
	
	/**
	 * Every member is kept as raw text, and neither the setters nor setField parse or validate it.
	 */
	private String sequenceNumber;
	private String carrierNumber;
	private String positionInCarrier;
	private String format;
	private String dataCarrierType;
	private String containerType;
	private String containerCapType;
	private String initialVolumeInMl;
	

	public void setCarrierNumber(String carrierNumber) {
		this.carrierNumber = carrierNumber;
	}

	public void setDataCarrierType(String dataCarrierType) {
		this.dataCarrierType = dataCarrierType;
	}

	public void setContainerType(String containerType) {
		this.containerType = containerType;
	}

	public void setContainerCapType(String containerCapType) {
		this.containerCapType = containerCapType;
	}

	public String getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(String sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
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

	public String getInitialVolumeInMl() {
		return initialVolumeInMl;
	}

	public void setInitialVolumeInMl(String initialVolumeInMl) {
		this.initialVolumeInMl = initialVolumeInMl;
	}

	public String getCarrierNumber() {
		return carrierNumber;
	}

	public String getDataCarrierType() {
		return dataCarrierType;
	}

	public String getContainerType() {
		return containerType;
	}

	public String getContainerCapType() {
		return containerCapType;
	}
	
	/**
	 * Builds a new Field on each call, and a null member becomes a null component in its array.
	 */
	public Field getField() {
		return new Field(this.sequenceNumber, this.carrierNumber, this.positionInCarrier, this.format, this.dataCarrierType, this.containerType, this.containerCapType, this.initialVolumeInMl);
	}
	
	/**
	 * Reads components 0 to 7 by position. Missing trailing components come back null from
	 * Field.getComponent. For example, a Field with three components sets sequence, carrier and
	 * position and clears the other five members. The argument must not be null.
	 */
	public void setField(Field field) {
		this.sequenceNumber = field.getComponent(0);
		this.carrierNumber = field.getComponent(1);
		this.positionInCarrier = field.getComponent(2);
		this.format = field.getComponent(3);
		this.dataCarrierType = field.getComponent(4);
		this.containerType = field.getComponent(5);
		this.containerCapType = field.getComponent(6);
		this.initialVolumeInMl = field.getComponent(7);
	}
	
}
