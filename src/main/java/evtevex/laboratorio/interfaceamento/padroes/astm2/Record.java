/*
 * Contract for a typed record whose fields are set and read as FieldList values.
 */
package evtevex.laboratorio.interfaceamento.padroes.astm2;

public interface Record {

	RecordType getType();

	void setFields(FieldList fields);
	
	FieldList getFields(int seq);
	
}
