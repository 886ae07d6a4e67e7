/*
 * Result record for one test: test identifier, measurement values, units, abnormal flag and result
 * status. setFields reads positions 2, 3, 4, 6 and 8 of a parsed FieldList and takes the second
 * component of position 3 as a second measurement value. getFields writes the same values back at
 * the same positions, except the second measurement. getFlag turns the stored flag into a
 * Portuguese description through a per-instance map built in the constructor.
 */
package evtevex.laboratorio.interfaceamento.padroes.astm2.records;

import evtevex.laboratorio.interfaceamento.padroes.astm2.Field;
import evtevex.laboratorio.interfaceamento.padroes.astm2.FieldList;
import evtevex.laboratorio.interfaceamento.padroes.astm2.Record;
import evtevex.laboratorio.interfaceamento.padroes.astm2.RecordType;
import evtevex.laboratorio.interfaceamento.padroes.astm2.UniversalTestId;

import java.util.HashMap;
import java.util.Map;

public class Result implements Record
{
    // Estos valores se encuentran en el campo 8 (result status).
    public enum ResultStatus
    {
        FINAL_RESULTS( "F" ),
        RESULTS_CANNOT_BE_DONE( "X" ),
        RESULTS_PENDING( "I" ),
        RESULTS_PREVIOUSLY_SENT( "R" ),
        RESPONSE_TO_QUERY( "Q" ),
        OPERATOR_VERIFIED( "V" ),
        SYSTEM_BLOCKED( "Y" ),
        USER_BLOCKED( "+" );

        private String id;

        private ResultStatus( String id )
        {
            this.id = id;
        }

        public String getId()
        {
            return this.id;
        }

        public static ResultStatus getValueById( String id )
        {
            ResultStatus[] values = ResultStatus.values();
            for( ResultStatus status : values )
                if( status.getId().equals( id ) )
                    return status;

            return null;
        }
    }

    // Estos valores se encuentran en el campo 6 Result abnormal flags.
    public enum ResultFlags
    {
        MENOR_FAIXA_NORMAL( "L" ),
        MAIOR_FAIXA_NORMAL( "H" ),
        MENOR_FAIXA_MEDICAO( "LL" ),
        MAIOR_FAIXA_MEDICAO( "HH" ),
        MENOR_FAIXA_MEDICAO2( "<" ),
        MAIOR_FAIXA_MEDICAO2( ">" ),
        NORMAL( "N" ),
        ANORMAL( "A" );

        private String id;

        private ResultFlags( String id )
        {
            this.id = id;
        }

        public String getId()
        {
            return this.id;
        }

        public static ResultFlags getValueById( String id )
        {
            ResultFlags[] values = ResultFlags.values();
            for( ResultFlags flag : values )
                if( flag.getId().equals( id ) )
                    return flag;

            return null;
        }
    }

    private UniversalTestId universalTestId;
    private String measurementValue;
    private String secondMeasurementValue;
    private String units;
    private ResultStatus status;
    /**
     * Null until setFields reads a known code at position 6; there is no setter, so only parsing
     * sets it.
     */
    private ResultFlags flags;

    /**
     * Keyed by flag code, not by constant; NORMAL has no entry, and the two codes of each
     * measurement-range pair share one description.
     */
    private Map<String, String> descricaoFlags = new HashMap<String, String>();

    public Result()
    {
        // A new result has an empty test identifier and FINAL_RESULTS status, so getFields can be
        // called before setFields.
        universalTestId = new UniversalTestId();
        status = ResultStatus.FINAL_RESULTS;
        descricaoFlags.put( ResultFlags.ANORMAL.getId(), "Anormal" );
        descricaoFlags.put( ResultFlags.MAIOR_FAIXA_MEDICAO.getId(), "Maior que a faixa de medição" );
        descricaoFlags.put( ResultFlags.MAIOR_FAIXA_MEDICAO2.getId(), "Maior que a faixa de medição");
        descricaoFlags.put( ResultFlags.MENOR_FAIXA_MEDICAO.getId(), "Menor que a faixa de medição" );
        descricaoFlags.put( ResultFlags.MENOR_FAIXA_MEDICAO2.getId(), "Menor que a faixa de medição" );
        descricaoFlags.put( ResultFlags.MENOR_FAIXA_NORMAL.getId(), "Menor que a faixa normal" );
        descricaoFlags.put( ResultFlags.MAIOR_FAIXA_NORMAL.getId(), "Maior que a faixa normal" );
        
    }

    public UniversalTestId getUniversalTestId()
    {
        return universalTestId;
    }

    public void setUniversalTestId( UniversalTestId universalTestId )
    {
        this.universalTestId = universalTestId;
    }

    public String getMeasurementValue()
    {
        return measurementValue;
    }

    public void setMeasurementValue( String measurementValue )
    {
        this.measurementValue = measurementValue;
    }

    public String getSecondMeasurementValue()
    {
        return secondMeasurementValue;
    }

    public void setSecondMeasurementValue( String secondMeasurementValue )
    {
        this.secondMeasurementValue = secondMeasurementValue;
    }
    
    public String getUnits()
    {
        return units;
    }

    public void setUnits( String units )
    {
        this.units = units;
    }

    public ResultStatus getStatus()
    {
        return status;
    }

    /**
     * Three outcomes: no flag gives an empty string, a flag with a map entry gives its
     * description, and NORMAL gives null because the map has no key "N".
     */
    public String getFlag()
    {
        if ( flags != null ){
            return descricaoFlags.get( flags.getId() );
        }

        return "";
    }
    
    public void setStatus( ResultStatus status )
    {
        this.status = status;
    }

    
    @Override
    public RecordType getType()
    {
        return RecordType.RESULT;
    }

    /**
     * universalTestId must also be non-null, since getField is called on it; the constructor sets
     * one, but setUniversalTestId accepts null.
     */
    @Override
    public FieldList getFields( int sequenceNumber )
    {
        // Has 14 positions. Only the first measurement value is written, and status must be
        // non-null. Flags go to position 6, where setFields reads them.
        FieldList fields = new FieldList( new Field( this.getType().getId() ),
            Field.valueOf( sequenceNumber ),
            universalTestId.getField(),                            // Universal test ID
            new Field( measurementValue ),                         // Measurement value
            new Field( units ),                                    // Units
            null,
            flags != null ? new Field( flags.getId() ) : null,     // 6 Result abnormal flags
            null,
            new Field( status.getId() ),                           // 8 Result status
            null, null, null, null,
            null );
        
        return fields;
    }

    @Override
    public void setFields( FieldList fields )
    {
        // Unlike the other positions, the identifier is taken whenever position 2 exists, even
        // with a null first component, and setFiled replaces all five of its values.
        if( fields.exists( 2 ))
            this.universalTestId.setFiled( fields.get( 2 ) );

        if( fields.exists( 3 )
            && fields.get( 3 ).getFirstComponent() != null )
        {
            // With ^ as component delimiter, position 3 "12.5^13.0" gives measurementValue "12.5"
            // and, below, secondMeasurementValue "13.0".
            this.measurementValue = fields.get( 3 ).getFirstComponent();
        }
        
        if( fields.exists( 3 )
         	&& fields.get( 3 ).getComponent( 1 ) != null )
         {
          	this.secondMeasurementValue = fields.get( 3 ).getComponent( 1 );
         }else{
            // The second value is reset to an empty string when absent rather than keeping an
            // earlier one, so it is never null after setFields.
            this.secondMeasurementValue = "";
         }
        
        if( fields.exists( 4 )
            && fields.get( 4 ).getFirstComponent() != null )
        {
            this.units = fields.get( 4 ).getFirstComponent();
        }

        if( fields.exists( 6 )
            && fields.get( 6 ).getFirstComponent() != null )
        {
            // An unknown flag code sets flags to null, after which getFlag returns an empty
            // string.
            this.flags = ResultFlags.getValueById( fields.get( 6 ).getFirstComponent() );
        }
        
        if( fields.exists( 8 )
            && fields.get( 8 ).getFirstComponent() != null )
        {
            // An unknown status code stores null, replacing the default FINAL_RESULTS.
            this.status = ResultStatus.getValueById( fields.get( 8 ).getFirstComponent() );
        }
    }
}
