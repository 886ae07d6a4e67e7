/*
 * Parses ASTM records from the analyzer one at a time and writes their results to the laboratory
 * database. recordFound trims the frame and dispatches on record type. An order record fills the
 * shared exame_atual map with the filial, requisição and tube codes split from the sample ID. Each
 * following result record adds exam codes and the value, then calls salvaExame. When exame_atual
 * is null, results are ignored until the next order record arrives.
 */
package evtevex.laboratorio.interfaceamento.interfaces.selectrael200serial;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RecordParser extends ASTMRecordParser
{
    /**
     * Starts a new order: the map from the previous order is saved first, then rebuilt from this
     * record's fields. When the sample ID is empty, it falls back to the sample component of the
     * system SID.
     */
    @Override
    protected void trataOrderRecord( String record ) throws Exception
    {
        if( exame_atual != null )
        {
            salvaExame( exame_atual );
        }
        exame_atual = new HashMap<>();
        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord( record );
        exame_atual.put( ACTION_CODE, order_fields.get( ASTMStandard.ORDER_FIELD_ACTION_CODE ) );
        exame_atual.put( REPORT_TYPE, order_fields.get( ASTMStandard.ORDER_FIELD_REPORT_TYPE ) );
        String instSID = order_fields.get( ASTMStandard.ORDER_FIELD_SYSTEM_SID );
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID( instSID );
        String req_codigo = order_fields.get( ASTMStandard.ORDER_FIELD_SAMPLE_ID );
        if( req_codigo == null || req_codigo.equals( "" ) )
        {
            req_codigo = sys_sample_id.get( equip.ORDER_SYS_SAMPLE_ID );
        }
        try
        {
            // Only a numeric sample ID is accepted. A null or non-numeric one throws here and is
            // reported through equip.fireExcecaoEncontrada. It also nulls exame_atual, so
            // trataResultRecord drops every result until the next order.
            Long.parseLong( req_codigo );
        }
        catch( Exception ex )
        {
            StringBuilder msg = new StringBuilder();
            msg.append( "Resultados recebidos para requisição não existente ou não interfaceada: " );
            msg.append( req_codigo );
            equip.fireExcecaoEncontrada( msg.toString() );
            exame_atual = null;
            return;
        }
        // The ID is brought to the combined length of filial, requisição and tube digits before
        // slicing, so the substrings below line up.
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
        req_codigo = Funcoes.preencheZero( req_codigo, qtde );
        String rack_id = sys_sample_id.get( equip.ORDER_SYS_SAMPLE_RACK_ID );
        String rack_pos = sys_sample_id.get( equip.ORDER_SYS_SAMPLE_RACK_POS );
        // Example: rack ID 12 and position 3 give "12-3"; with no rack ID only the position is
        // stored, which may be null.
        exame_atual.put( "rack_position", rack_id != null? new StringBuilder( rack_id ).append( rack_pos != null ? "-" + rack_pos : "" ).toString() : rack_pos );
        // Example with 2 filial, 6 requisição and 2 tube digits and padded ID 0100012345: filial
        // 01, tube 45, requisição 000123.
        String fil_codigo = req_codigo.substring( 0, ParametrosGerais.getDigitosTuboFilial() );
        String rec_codigo = req_codigo.substring( req_codigo.length() - ParametrosGerais.getDigitosTuboTubo() );
        req_codigo = req_codigo.substring( ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo() );
        
        equip.parseOrderTestIDField( order_fields.get( ASTMStandard.ORDER_FIELD_TEST_ID ) );
        exame_atual.put( FIL_CODIGO, fil_codigo );
        exame_atual.put( REC_CODIGO, rec_codigo );
        exame_atual.put( REQ_CODIGO, req_codigo );
    }
    
    /**
     * Handles one result of the current order; returns at once when the order was rejected
     * earlier.
     */
    @Override
    protected void trataResultRecord( String record ) throws SQLException
    {
        if( exame_atual == null )
        {
            return;
        }
        String action_code = (String)exame_atual.get( ACTION_CODE );
        String report_type = (String)exame_atual.get( REPORT_TYPE );
        // In ASTM, action code Q marks a quality-control sample and report type X an order that
        // cannot be done; either one discards the whole order.
        if( action_code != null && action_code.equals( "Q" ))
        {
            exame_atual = null;
            return;
        }
        if( report_type != null && report_type.equals( "X" ))
        {
            exame_atual = null;
            return;
        }
        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord( record );
        String result_status = result_fields.get( ASTMStandard.RESULT_FIELD_RESULT_STATUS );
        // A result with any status other than F or R is skipped; the later results of the same
        // order are still read.
        if( result_status != null && !result_status.equals( "F" ) && !result_status.equals( "R" ) )
        {
            return;
        }
        String fil_codigo = (String)exame_atual.get( FIL_CODIGO );
        String req_codigo = (String)exame_atual.get( REQ_CODIGO );
        String rec_codigo = (String)exame_atual.get( REC_CODIGO );
        // Codes of the previous result are cleared so a failed lookup below cannot leave an older
        // exam's codes in the map.
        exame_atual.remove( INT_CODIGO );
        exame_atual.remove( EXA_CODIGO );
        exame_atual.remove( MCO_CODIGO );
        // The test ID is split on ^ and components 3, 6, 9 and so on are read as alternate exam
        // codes; with seven components, indexes 3 and 6 are tried. A code with no LIS mapping or
        // no exam reports an exception and ends this record, skipping any later codes.
        String alternativos[] = result_fields.get( ASTMStandard.RESULT_FIELD_TEST_ID ).split("\\^");
        for( int i = 3; i < alternativos.length; i+= 3)
        {
            String emi_alternativo = alternativos[ i];
            String int_codigo = equip.getIntCodigo( fil_codigo, req_codigo, rec_codigo, emi_alternativo );
            if( int_codigo == null )
            {
                equip.fireExcecaoEncontrada( "Código LIS do exame " + emi_alternativo + " não encontrado na interface para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo );
                return;
            }

            ExameMaterial exame = equip.getReqExameLIS( fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo );
            if( exame == null )
            {
                equip.fireExcecaoEncontrada( "Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo );
                return;
            }

            exame_atual.put( INT_CODIGO, int_codigo );
            exame_atual.put( EXA_CODIGO, exame.getNomeExame() );
            exame_atual.put( MCO_CODIGO, exame.getCodigoMaterial() );
            String resultado = result_fields.get( ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE );
            // Only final (F) values get their decimal points turned into commas; a bare leading or
            // trailing comma is then padded, so ".5" becomes "0,5" and "12." becomes "12,0".
            if( result_status.equals( "F" ) )
            {
                resultado = resultado.replaceAll( "\\.", "," );
            }
            if( resultado.startsWith( "," ) )
            {
                resultado = "0" + resultado;
            }
            if( resultado.endsWith( "," ) )
            {
                resultado = resultado + "0";
            }
            // The statement is closed in finally, so it is released even when the status query
            // throws.
            Statement st = Conexao.getStatement();
            int sit;
            try
            {
                sit = equip.getExameSituacao( st, fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo );
            }
            finally
            {
                Conexao.fecharStatement( st );
            }
            // Fields from the previous result are removed so they are not saved again with this
            // one.
            exame_atual.remove( "resultado_quantitativo" );
            exame_atual.remove( "repeticao_quantitativo" );
            exame_atual.remove( "flag_alerta" );
            // A situação below 3 puts the value in the first-result field and 3 or more in the
            // repetition field; for example 2 goes to resultado_quantitativo.
            String campo = ( sit < 3 ) ? "resultado_quantitativo" : "repeticao_quantitativo";
            exame_atual.put( campo, resultado );
            String flags = result_fields.get( ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS );
            if( flags != null && !flags.equals( "" ) )
            {
                exame_atual.put( "flag_alerta", flags );
            }
            // A save failure is passed to ErrorLogger.mostraMensagem and the loop goes on with the
            // next alternate code.
            try
            {
                salvaExame( exame_atual );
            }
            catch( Exception e )
            {
                ErrorLogger.mostraMensagem( null, e.getMessage(), e.getStackTrace(), "Selectra Flexor: RecordParser trataResultRecord" );
            }
        }
    }
    
    /**
     * Reads the filial, requisição and tube codes. It then takes the exam, material and LIS codes
     * and the order flags out of the map, and passes everything left to atualizarDadosExame as
     * exam data.
     */
    @Override
    protected void salvaExame( Map<String, Object> dados ) throws Exception
    {
        String fil_codigo = (String)dados.get( FIL_CODIGO );
        String req_codigo = (String)dados.get( REQ_CODIGO );
        String rec_codigo = (String)dados.get( REC_CODIGO );
        String int_codigo = (String)dados.remove( INT_CODIGO );
        String exa_codigo = (String)dados.remove( EXA_CODIGO );
        String mco_codigo = (String)dados.remove( MCO_CODIGO );
        dados.remove( ACTION_CODE );
        dados.remove( REPORT_TYPE );
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        equip.atualizarDadosExame( st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados );
        Conexao.fecharStatement( st, st2 );
    }

    /**
     * Routes one record to its handler by ASTM record type; a record whose type is null or
     * unrecognized is ignored.
     */
    @Override
    public void recordFound( String record ) throws Exception
    {
        //Remove o número do frame no início e o último caractere do registro.
        if (Funcoes.isNumeric(String.valueOf(record.charAt(0)))) {
            record = record.substring(1, record.length() - 1);
        }
        String record_type = ASTMStandard.getRecordTypeIdentifier( record );
        if( record_type != null )
        {
            if( record_type.equals( ASTMStandard.RECORD_TYPE_HEADER ) )
            {
                trataHeaderRecord( record );
            }
            else if( record_type.equals( ASTMStandard.RECORD_TYPE_PATIENT ) )
            {
                trataPatientRecord( record );
            }
            else if( record_type.equals( ASTMStandard.RECORD_TYPE_ORDER ) )
            {
                trataOrderRecord( record );
            }
            else if( record_type.equals( ASTMStandard.RECORD_TYPE_RESULT ) )
            {
                trataResultRecord( record );
            }
            else if( record_type.equals( ASTMStandard.RECORD_TYPE_COMMENT ) )
            {
                trataCommentRecord( record );
            }
            else if( record_type.equals( ASTMStandard.RECORD_TYPE_REQUEST ) )
            {
                trataRequestRecord( record );
            }
            else if( record_type.equals( ASTMStandard.RECORD_TYPE_TERMINATION ) )
            {
                trataTerminationRecord();
            }
        }
    }
}
