/*
 * Parses LabMax240 ASTM records into the inherited exame_atual map and saves the results through
 * equip. An order record first saves any pending data, then starts a new map with the action code,
 * report type, rack position and a split sample code. Each following result record finds its LIS
 * exam, stores the value under a first-result or repeat key, saves it, and puts the lookup keys
 * back for the next result. Comment records can report errors or drop the current order. Request
 * records are passed on to equip.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax240;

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

class RecordParser extends ASTMRecordParser {

    public RecordParser() {
        super();
    }

    @Override
    protected void trataOrderRecord( String record ) throws Exception {
        // Whatever the previous order left in the map is saved before it is replaced.
        if ( exame_atual != null ) {
            salvaExame( exame_atual );
        }
        exame_atual = new HashMap<String, Object>();
        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord( record );
        // Adiciona informação sobre acao e tipo de report
        exame_atual.put( ACTION_CODE, order_fields.get( ASTMStandard.ORDER_FIELD_ACTION_CODE ) );
        exame_atual.put( REPORT_TYPE, order_fields.get( ASTMStandard.ORDER_FIELD_REPORT_TYPE ) );
        String instSID = order_fields.get( ASTMStandard.ORDER_FIELD_SYSTEM_SID );
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID( instSID );
        String req_codigo = order_fields.get( ASTMStandard.ORDER_FIELD_SAMPLE_ID );
        // When the sample ID field is empty, the code is taken from the system sample ID component
        // instead.
        if ( req_codigo == null || req_codigo.equals( "" ) ) {
            req_codigo = sys_sample_id.get( equip.ORDER_SYS_SAMPLE_ID );
        }

        // Codes that are not numeric, that are null or that do not fit in a long raise an
        // exception here. The map is then cleared, so the order's result and comment records are
        // ignored.
        try {
            Long.parseLong( req_codigo );
        } catch ( Exception ex )  {
            StringBuilder msg = new StringBuilder();
            msg.append( "Resultados recebidos para requisição não existente ou não interfaceada: " );
            msg.append( req_codigo );
            equip.fireExcecaoEncontrada( msg.toString() );
            exame_atual = null;
            return;
        }

        // The code is passed through preencheZero to a total width of qtde so the fixed-width
        // split below lines up. With 2 branch, 6 request and 2 tube digits, "0012345601" splits
        // into fil "00", req "123456" and rec "01".
        int qtde = ( ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() +
                ParametrosGerais.getDigitosTuboTubo() );
        req_codigo = Funcoes.preencheZero( req_codigo, qtde );

        String rack_id  = sys_sample_id.get( equip.ORDER_SYS_SAMPLE_RACK_ID );
        String rack_pos = sys_sample_id.get( equip.ORDER_SYS_SAMPLE_RACK_POS );
        // The position is "rack-pos" when both parts exist, the rack alone when there is no
        // position, and the position (possibly null) when there is no rack. Rack "3" at position
        // "5" gives "3-5".
        exame_atual.put( "rack_position",
                rack_id != null ?
                    new StringBuilder( rack_id ).append( rack_pos != null ? "-" + rack_pos : "" ).toString() : rack_pos );

        // Adiciona codigo desmembrado da requisicao
        String fil_codigo = req_codigo.substring( 0, ParametrosGerais.getDigitosTuboFilial() );
        String rec_codigo = req_codigo.substring( ( req_codigo.length() - ParametrosGerais.getDigitosTuboTubo() ) );
        req_codigo =
                req_codigo.substring( ParametrosGerais.getDigitosTuboFilial(), ( req_codigo.length() - ParametrosGerais.getDigitosTuboTubo() ) );

        Map<Integer, String> components = equip.parseOrderTestIDField( order_fields.get( ASTMStandard.ORDER_FIELD_TEST_ID ) );
        String emi_alternativo = components.get( equip.TEST_ITEM_NUMBER ) + "^" + components.get( equip.TEST_ITEM_NAME );

        // These three codes stay in the map for every result record of this order.
        exame_atual.put( FIL_CODIGO, fil_codigo );
        exame_atual.put( REC_CODIGO, rec_codigo );
        exame_atual.put( REQ_CODIGO, req_codigo );
    }

    @Override
    protected void trataResultRecord( String record ) throws SQLException {
        // A null map means there is no valid order or it was dropped, so the result is skipped.
        if ( exame_atual == null ) {
            return;
        }
        String action_code = ( String ) exame_atual.get( ACTION_CODE );
        String report_type = ( String ) exame_atual.get( REPORT_TYPE );
        // Ignora consultas e valores calculados
        if ( ( action_code != null && action_code.equals( "Q" ) ) ||
                ( report_type != null && report_type.equals( "X" ) ) ) {
            return;
        }

        Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord( record );
        Map<Integer, String> components = equip.parseResultTestIDField(
                result_fields.get( ASTMStandard.RESULT_FIELD_TEST_ID ) );

        String result_status = result_fields.get( ASTMStandard.RESULT_FIELD_RESULT_STATUS );
        // Only statuses F, R and P, or a missing status, go on to be saved.
        if ( result_status != null && ( !result_status.equals( "F" ) ) &&
                ( !result_status.equals( "R" ) ) &&
                ( !result_status.equals( "P" ) ) ) {
            return;
        }

        String fil_codigo = ( String ) exame_atual.get( FIL_CODIGO );
        String req_codigo = ( String ) exame_atual.get( REQ_CODIGO );
        String rec_codigo = ( String ) exame_atual.get( REC_CODIGO );
        // The test is looked up by "itemNumber^itemName".
        String emi_alternativo = components.get( equip.TEST_ITEM_NUMBER ) + "^" + components.get( equip.TEST_ITEM_NAME );
        String int_codigo = equip.getIntCodigo( fil_codigo, req_codigo, rec_codigo, emi_alternativo );
        if ( int_codigo == null ) {
            equip.fireExcecaoEncontrada( "Código LIS do exame " + emi_alternativo +
                    " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo );
            // Exam and material codes are cleared so this unmatched test carries none forward.
            exame_atual.remove( EXA_CODIGO );
            exame_atual.remove( MCO_CODIGO );
            return;
        }

        ExameMaterial exame =
                equip.getReqExameLIS( fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo );
        if ( exame == null ) {
            equip.fireExcecaoEncontrada( "Código LIS do exame " + emi_alternativo +
                    " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo );
            return;
        }
        exame_atual.put( EXA_CODIGO, exame.getNomeExame() );
        exame_atual.put( MCO_CODIGO, exame.getCodigoMaterial() );
        exame_atual.put( INT_CODIGO, int_codigo );

        String exa_codigo = ( String ) exame_atual.get( EXA_CODIGO );
        String mco_codigo = ( String ) exame_atual.get( MCO_CODIGO );

        // The value is rounded through equip and every dot becomes a comma, so "12.5" is stored as
        // "12,5".
        String resultado = result_fields.get( ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE );
        resultado = equip.arrendondaValor( resultado, fil_codigo, exame.getNomeExame(), mco_codigo, int_codigo );
        resultado = resultado.replaceAll( "\\.", "," );

        // The statement is closed in finally, even when the status lookup throws.
        Statement st = Conexao.getStatement();
        int sit;
        try {
            sit = equip.getExameSituacao( st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo );
        } finally {
            Conexao.fecharStatement( st );
        }
        // Situations below 3 fill the first-result column and the rest fill the repeat column, the
        // same keys as the ready tab's extra columns.
        String campo = ( sit < 3 ?
                "resultado_quantitativo" : "repeticao_quantitativo" );
        exame_atual.put( campo, resultado );

        String flags = result_fields.get( ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS );
        // An old flag is removed first so one result's alert cannot carry over to the next.
        exame_atual.remove( "flag_alerta" );
        if ( flags != null && !flags.equals( "" ) ) {
            exame_atual.put( "flag_alerta", flags );
        }

        // A failed save is logged and shown but not thrown, so the remaining records still get
        // parsed.
        try {
            salvaExame( exame_atual );
        } catch ( Exception ex ) {
            ErrorLogger.mostraMensagem( null, ex.getMessage(), ex.getStackTrace(), "RecordParser LabMax: 209" );
        }

        // salvaExame removed these keys, so they are put back for the order's next result record.
        exame_atual.put( FIL_CODIGO, fil_codigo );
        exame_atual.put( INT_CODIGO, int_codigo );
        exame_atual.put( REQ_CODIGO, req_codigo );
        exame_atual.put( REC_CODIGO, rec_codigo );
    }

    @Override
    protected void salvaExame( Map<String, Object> dados ) throws Exception {

        // The key codes are taken out of the map rather than read, so dados then holds only value
        // fields such as rack_position, flag_alerta and results. With the action code and report
        // type also removed, later result records of the same order read null for both.
        String fil_codigo = ( String ) dados.remove( FIL_CODIGO );
        String int_codigo = ( String ) dados.remove( INT_CODIGO );
        String req_codigo = ( String ) dados.remove( REQ_CODIGO );
        String exa_codigo = ( String ) dados.remove( EXA_CODIGO );
        String mco_codigo = ( String ) dados.remove( MCO_CODIGO );
        String rec_codigo = ( String ) dados.remove( REC_CODIGO );
        dados.remove( ACTION_CODE );
        dados.remove( REPORT_TYPE );

        Statement st  = Conexao.getStatement();
        Statement st2 = evtevex.comum.Conexao.getStatement();
        equip.atualizarDadosExame( st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, dados );
        evtevex.comum.Conexao.fecharStatement( st, st2 );
        // The result fields are cleared after the update so a later save does not write them
        // again.
        dados.remove( "resultado_quantitativo" );
        dados.remove( "repeticao_quantitativo" );
        dados.remove( "resultado_qualitativo" );
        dados.remove( "repeticao_qualitativo" );
    }

    @Override
    protected void trataCommentRecord( String record ) {
        if ( exame_atual == null ) {
            return;
        }
        Map<Integer, String> comment_fields = ASTMStandard.parseDefaultCommentRecord( record );
        String type = comment_fields.get( ASTMStandard.COMMENT_FIELD_TYPE );
        String exception = comment_fields.get( ASTMStandard.COMMENT_FIELD_TEXT );
        // Only type "I" comments are handled. A translated error is reported as the request code
        // plus the exam code, if there is one.
        if ( type != null && type.equals( "I" ) ) {
            String erro_traduzido = equip.getErroTraduzido( exception );
            if (erro_traduzido != null) {
                String exa_codigo = ( String ) exame_atual.get( EXA_CODIGO );
                String req_codigo = ( String ) exame_atual.get( REQ_CODIGO );
                String exame = ( exa_codigo != null ? " (" + exa_codigo + ") ": "" );
                equip.fireExcecaoEncontrada(
                        new StringBuilder( req_codigo ).append( exame ).append( " - " ).append( erro_traduzido ).toString() );
            }
            
            // These two codes drop the current order, so its remaining records are ignored.
            if ( exception.equalsIgnoreCase( "ASTM_9_4_4" ) ||
                    exception.equalsIgnoreCase( "ASTM_9_4_5" ) ) {
                exame_atual = null;
            }
        }
    }

    @Override
    protected void trataRequestRecord( String record ) throws Exception {
        // The starting range, ending range and test ID are passed unchanged to
        // equip.responderRequest.
        Map<Integer, String> comps = ASTMStandard.parseDefaultRequestRecord( record );
        String starting_range = comps.get( ASTMStandard.REQUEST_FIELD_STARTING_RANGE_ID );
        String ending_range   = comps.get( ASTMStandard.REQUEST_FIELD_ENDING_RANGE_ID );
        String test_id        = comps.get( ASTMStandard.REQUEST_FIELD_TEST_ID );
        equip.responderRequest( starting_range, ending_range, test_id );
    }
}
