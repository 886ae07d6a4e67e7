/*
 * Converts between one text line of a delimited record and a Record object, using the three
 * delimiter characters given at construction. dataToRecord picks the record class from the line's
 * first character through RecordFactory, splits the rest into fields and hands the FieldList to
 * the record's setFields. recordToData goes the other way from getFields, joining fields, repeats
 * and components and ending the line with a carriage return. Inside a field, repeats are split
 * first and only then components, so the repeat delimiter takes priority.
 */
package evtevex.laboratorio.interfaceamento.padroes.astm2;

public class RecordParser
{
    private char fieldDelimiter;
    private char componentDelimiter;
    private char repeatDelimiter;

    private RecordFactory factory;

    public RecordParser(char fieldDelimiter, char componentDelimiter, char repeatDelimiter)
    {
        this.fieldDelimiter = fieldDelimiter;
        this.componentDelimiter = componentDelimiter;
        this.repeatDelimiter = repeatDelimiter;
        this.factory = new RecordFactory();
    }

    /**
     * Expects the line to end with one terminator character, which is dropped without checking it;
     * an empty string makes substring throw, and a one-character string fails one step later when
     * its first character is read. Returns null when the first character is no known record type
     * or RecordFactory has no class for it.
     */
    public Record dataToRecord( String data )
    {
        // Eliminamos el retorno de carro de la cadena.
        data = data.substring( 0, data.length() - 1 );

        RecordType type = RecordType.getValueById( data.substring( 0, 1 ) );
        // For a header, characters 2 to 4 are cut out: with | as field delimiter, "H|\^&|x"
        // becomes "H||x", so the three characters after the first field delimiter are never split
        // as repeats or components and field 1 arrives empty.
        if( type == null )
            return null;
        else if( type == RecordType.MESSAGE_HEADER )
            data = data.substring( 0, 2 ) + data.substring( 5 );

        Record record = factory.create( type );
        if( record == null )
            return null;

        FieldList fields = new FieldList();
        // The delimiter is backslash-escaped so metacharacters such as | or ^ match literally, and
        // limit -1 keeps trailing empty fields, so "R|1||" gives four fields and positions stay
        // aligned.
        String[] dataFields = data.split( "\\" + fieldDelimiter, -1 );
        for( int i = 0; i < dataFields.length; i++ ){
            Field field = null;
            if( dataFields[i] != null )
                field = dataToField( dataFields[i] );
            fields.add( field );
        }
        record.setFields( fields );
        return record;
    }
    
    public String recordToData( Record record, int sequenceNumber )
    {
        StringBuilder data = new StringBuilder();
        boolean first = true;
        // A null field still gets its preceding delimiter, so positions survive: fields A, null, B
        // give "A||B".
        for( Field field : record.getFields( sequenceNumber ) )
        {
            if( first )
                first = false;
            else
                data.append( fieldDelimiter );
            
            if( field == null )
                continue;
            
            if( field.isRepetition() )
                appendRepetition( field, data );
            else
                appendComponents( field, data );
        }
        data.append( '\r' );  // character 13 (CR)
        
        return data.toString();
    }

    private void appendComponents( Field field, StringBuilder data )
    {
        boolean first = true;
        for( String component : field.getComponents() )
        {
            if( first )
                first = false;
            else
                data.append( componentDelimiter );

            if( component == null )
                continue;

            data.append( component );
        }
    }

    private void appendRepetition( Field field, StringBuilder data )
    {
        boolean first = true;
        for( Field ff : field.getComponentsRepetition() )
        {
            if( first )
                first = false;
            else
                data.append( repeatDelimiter );

            if( ff == null )
                continue;

            appendComponents( ff, data );
        }
    }

    private Field dataToField( String data )
    {
        Field field;
        // A field holding the repeat delimiter becomes a repetition of sub-fields; no piece still
        // contains that delimiter, so the recursive call always takes the component branch. With \
        // for repeat and ^ for component, "A^B\C" gives repeats [A,B] and [C].
        if( data.contains( String.valueOf( repeatDelimiter ) ) )
        {
            field = new Field();
            for( String d : data.split( "\\" + repeatDelimiter, -1 ) )
                field.addToRepetition( dataToField( d ) );
        }
        else
            field = new Field( data.split( "\\" + componentDelimiter
                                         , -1 ) );

        return field;
    }
}
