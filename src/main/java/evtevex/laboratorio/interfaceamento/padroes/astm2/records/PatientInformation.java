/*
 * Patient record holding only a laboratory-assigned id and a name. getFields writes them at
 * positions 3 and 5 of a 35-position list, with the type code and sequence number at 0 and 1 and
 * every other position null, so the written line keeps its empty fields. setFields reads the same
 * two positions back.
 */
package evtevex.laboratorio.interfaceamento.padroes.astm2.records;

import evtevex.laboratorio.interfaceamento.padroes.astm2.Field;
import evtevex.laboratorio.interfaceamento.padroes.astm2.FieldList;
import evtevex.laboratorio.interfaceamento.padroes.astm2.Record;
import evtevex.laboratorio.interfaceamento.padroes.astm2.RecordType;

public class PatientInformation implements Record
{
    private String laboratoryAssignetId;
    private String name;

    public String getLaboratoryAssignetId()
    {
        return laboratoryAssignetId;
    }

    public void setLaboratoryAssignetId( String laboratoryAssignetId )
    {
        this.laboratoryAssignetId = laboratoryAssignetId;
    }

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    @Override
    public RecordType getType()
    {
        return RecordType.PATIENT_INFORMATION;
    }

    public FieldList getFields( int sequenceNumber )
    {
        // The trailing 29 nulls pad the list through position 34; the writer emits a delimiter for
        // each, so dropping some shortens the line.
        FieldList fields = new FieldList( new Field( this.getType().getId() )
                                        , Field.valueOf( sequenceNumber )
                                        , null                                // 2
                                        , new Field( laboratoryAssignetId )   // 3
                                        , null                                // 4
                                        , new Field( name )                   // 5
                                        , null, null, null, null, null, null, null, null
                                        , null, null, null, null, null, null, null, null
                                        , null, null, null, null, null, null, null, null
                                        , null, null, null, null, null );
        return fields;
    }

    public void setFields( FieldList fields )
    {
        // Only the first component is kept; a missing position or null first component leaves the
        // current value unchanged.
        if( fields.exists( 3 ) && fields.get( 3 ).getFirstComponent() != null )
            this.laboratoryAssignetId = fields.get( 3 ).getFirstComponent();

        if( fields.exists( 5 ) && fields.get( 5 ).getFirstComponent() != null )
            this.name = fields.get( 5 ).getFirstComponent();
    }
}
