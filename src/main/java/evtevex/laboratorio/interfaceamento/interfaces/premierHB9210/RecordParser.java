/*
 * Turns the ASTM records an analyzer sends into per-test result maps and saves them. recordFound
 * drops each record's last character and routes it by record type. An order record first saves any
 * pending test, then builds a new exame_atual map and sets the branch, request and tube codes;
 * later result records reuse those codes to find the interface code, choose the result field and
 * save. A termination record saves the pending test and clears the codes. The three code fields
 * and the inherited exame_atual are shared across calls, so an order record must come before its
 * results.
 */
package evtevex.laboratorio.interfaceamento.interfaces.premierHB9210;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RecordParser extends ASTMRecordParser{

  /**
   * Starts a new test from an order record. The sample code is taken from the system SID field, or
   * from the instrument's sample ID when that is empty. Carets are stripped, and the code must
   * parse as a long; otherwise an exception is reported and the method returns with exame_atual
   * null.
   */
  @Override
  protected void trataOrderRecord( String record )
      throws Exception
  {
    // The previous test is saved only when all three codes from the prior order are non-empty;
    // trataTerminationRecord resets them to empty strings.
    if ( exame_atual != null && !Funcoes.textoVazio( codigoFilial ) && !Funcoes.textoVazio( req_codigo ) && !Funcoes.textoVazio( rec_codigo ) )
      salvaExame( exame_atual );

    exame_atual = new HashMap<>();
    Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord( record );
    exame_atual.put( ACTION_CODE, order_fields.get( ASTMStandard.ORDER_FIELD_ACTION_CODE ) );
    exame_atual.put( REPORT_TYPE, order_fields.get( ASTMStandard.ORDER_FIELD_REPORT_TYPE ) );
    String instSID = order_fields.get( ASTMStandard.ORDER_FIELD_SAMPLE_ID );
    Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID( instSID );
    // This local shadows the req_codigo field, which is assigned only at the end of the method.
    String req_codigo = order_fields.get( ASTMStandard.ORDER_FIELD_SYSTEM_SID );
    
    // The label descriptor is looked up from the raw system SID, before the fallback and caret
    // removal below. When it resolves, its parts replace the values sliced from the padded code.
    DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(req_codigo);
    
    if ( req_codigo == null || req_codigo.equals( "" ) )
      req_codigo = sys_sample_id.get( equip.ORDER_SYS_SAMPLE_ID );

    if ( !Funcoes.textoVazio( req_codigo ) && req_codigo.contains( "^" ) )
      req_codigo = StringUtil.limpaString( req_codigo, new String[] {"^" } );

    try
    {
      // This only checks that the code is numeric and discards the parsed value. Long.parseLong
      // also throws on null, so a code missing from both sources lands in the catch.
      Long.parseLong( req_codigo );
    }
    catch ( Exception ex )
    {

      StringBuilder msg = new StringBuilder(  );
      msg.append( "Resultados recebidos para requisição não existente ou não interfaceada: " );
      msg.append( req_codigo );
      equip.fireExcecaoEncontrada( msg.toString( ) );

      // With exame_atual null, result and termination records return early until the next order
      // record.
      exame_atual = null;
      return ;
    }
    
   // The code is padded to the combined width of branch, request and tube so the fixed-width
   // slicing below lines up.
   int qtde       = ParametrosGerais.getDigitosTuboFilial( ) + ParametrosGerais.getDigitosTuboRequisicao( ) + ParametrosGerais.getDigitosTuboTubo( );
   req_codigo     = Funcoes.preencheZero( req_codigo, qtde );
   
    String rack_id = sys_sample_id.get( equip.ORDER_SYS_SAMPLE_RACK_ID );
    String rack_pos = sys_sample_id.get( equip.ORDER_SYS_SAMPLE_RACK_POS );
    // Stored as "rack-pos" when both parts exist, as the rack alone when there is no position, and
    // as the position alone (possibly null) when there is no rack.
    exame_atual.put( "rack_position", rack_id != null ? new StringBuilder( rack_id ).append( rack_pos != null ? "-" + rack_pos : "" ).toString() : rack_pos );
    // Example with widths 2, 6 and 2 on "0112345603": the branch is "01", the tube is the last two
    // characters "03", and the request is the middle "123456".
    String fil_codigo = req_codigo.substring( 0 , ParametrosGerais.getDigitosTuboFilial( ) );
    String rec_codigo = req_codigo.substring( req_codigo.length( ) - ParametrosGerais.getDigitosTuboTubo( ) );
    req_codigo        = req_codigo.substring( ParametrosGerais.getDigitosTuboFilial( ), req_codigo.length( ) - ParametrosGerais.getDigitosTuboTubo( ) );
    equip.parseOrderTestIDField( order_fields.get( ASTMStandard.ORDER_FIELD_TEST_ID ) );

    Conexao.getStatement( );
    // When the label resolves, its branch, request and tube are zero-filled to their configured
    // widths and override the sliced values.
    if( etiqueta != null ) {
      fil_codigo = Funcoes.preencheZero( etiqueta.getFilial()    , ParametrosGerais.getDigitosTuboFilial( ) );
      req_codigo = Funcoes.preencheZero( etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao( ) );
      rec_codigo = Funcoes.preencheZero( etiqueta.getTubo()      , ParametrosGerais.getDigitosTuboTubo( )  );
    }

    // The codes are kept in fields so later result and termination records of this order can reuse
    // them.
    this.req_codigo = req_codigo;
    codigoFilial = fil_codigo;
    this.rec_codigo = rec_codigo;

    exame_atual.put( FIL_CODIGO , fil_codigo );
    exame_atual.put( REC_CODIGO , rec_codigo );
    exame_atual.put( REQ_CODIGO , req_codigo );

  }

  /**
   * Stores one result value for the current test and saves it, or returns at once when no order is
   * active. The value gets a decimal comma: ".5" becomes "0,5", "7." becomes "7,0", and a trailing
   * caret is dropped.
   */
  @Override
  protected void trataResultRecord( String record )
      throws SQLException
  {
    if ( exame_atual == null )
      return ;

    Map<Integer, String> result_fields = ASTMStandard.parseDefaultResultRecord( record );

    String fil_codigo = codigoFilial;
    String req_codigo = this.req_codigo;
    String rec_codigo = this.rec_codigo;
    String exa_codigo = ( String ) exame_atual.get( EXA_CODIGO );
    String mco_codigo = ( String ) exame_atual.get( MCO_CODIGO );
    String resultado = result_fields.get( ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE );
    // The dot is escaped because replaceAll takes a regex; an unescaped dot would match every
    // character.
    resultado = resultado.replaceAll( "\\.", "," );
    
    if( resultado.startsWith( "," ) ) {
        resultado = "0" + resultado;
    }
    
    if(!StringUtil.isEmpty(resultado)){
        if( resultado.charAt( resultado.length() - 1) == ',' ){
            resultado = resultado + "0";
        }
        if( resultado.charAt( resultado.length() - 1) == '^' ){
            resultado = resultado.substring(0, resultado.length() - 1);
        }
    }
    
    // The test item number from the test ID field is the instrument's exam code used in every
    // lookup below.
    Map<Integer, String> components = equip.parseResultTestIDField( result_fields.get( ASTMStandard.RESULT_FIELD_TEST_ID ) );
    String emi_alternativo = components.get( equip.TEST_ITEM_NUMBER );
    String int_codigo = equip.getIntCodigo( fil_codigo, req_codigo, rec_codigo, emi_alternativo );

    if ( Funcoes.textoVazio( fil_codigo ) || Funcoes.textoVazio( req_codigo ) || Funcoes.textoVazio( rec_codigo ) )
    {
      equip.fireExcecaoEncontrada( "Código filial " + emi_alternativo + " não encontrado na interface para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo );
      return ;
    }

    ExameMaterial exame = equip.getReqExameLIS( fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo );

    if ( exame == null )
    {
      equip.fireExcecaoEncontrada( "Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo );
      return ;
    }

    // When the lookup by item number finds nothing, it is retried with the LIS exam's name and
    // material code.
    if(int_codigo == null) 
    {
        int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial());
    }
    
    if ( int_codigo == null )
    {
      equip.fireExcecaoEncontrada( "Código LIS do exame " + emi_alternativo + " não encontrado na interface para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo );
      return ;
    }

    exame_atual.put( INT_CODIGO , int_codigo );
    exame_atual.put( FIL_CODIGO , fil_codigo );
    exame_atual.put( REC_CODIGO , rec_codigo );
    exame_atual.put( REQ_CODIGO , req_codigo );

    exame_atual.put( EXA_CODIGO , exame.getNomeExame() );
    exame_atual.put( MCO_CODIGO , exame.getCodigoMaterial() );
    exa_codigo = exame.getNomeExame();
    mco_codigo = exame.getCodigoMaterial();

    Statement st = Conexao.getStatement();
    int sit = equip.getExameSituacao( st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo );
    Conexao.fecharStatement( st );
    // A situation below 3 stores the value as the first result, and 3 or more stores it as a
    // repetition. For example, sit 2 goes to resultado_quantitativo and sit 3 goes to
    // repeticao_quantitativo.
    String campo = sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo";
    exame_atual.put( campo, resultado );
        
    if(exame_atual != null){
        try{
            String filial      = (String)exame_atual.get(FIL_CODIGO);
            String requisicao  = (String)exame_atual.get(REQ_CODIGO);
            String tubo        = (String)exame_atual.get(REC_CODIGO);
            exame_atual.put(FIL_CODIGO, filial);
            exame_atual.put(REQ_CODIGO, requisicao);
            exame_atual.put(REC_CODIGO, tubo);
        }
        catch(Exception e){
            StringBuilder msg  = new StringBuilder(e.getMessage());
            msg.append("\n" ).append( "Erro ao receber resultado ");
            msg.append("\n" ).append( fil_codigo ).append( " " ).append( req_codigo ).append( " " ).append( rec_codigo );
            msg.append("\n" ).append( record );
            ErrorLogger.mostraMensagem( null, msg.toString( ), e.getStackTrace() );
        }
    }

    String flags = result_fields.get( ASTMStandard.RESULT_FIELD_CAUSE_OF_ABNORMALITY );
    // The map is reused for every result of the order, so the previous result's flag is removed
    // before this one's is set.
    exame_atual.remove( "flag_alerta" );
    if ( flags != null && !flags.equals( "" ) )
      exame_atual.put( "flag_alerta", flags );
    try
    {
        salvaExame( exame_atual );
        // After saving, the value key is removed so the next result in the same order does not
        // carry it over.
        exame_atual.remove( campo );
        equip.fireAtualizarTabela( );
    }
    catch ( Exception e )
    {
      // String.valueOf keeps a null exception message from breaking the message build.
      StringBuilder msg = new StringBuilder( String.valueOf( e.getMessage() ) );
      msg.append( "\n" ).append( "Erro ao salvar resultado " );
      msg.append( "\n" ).append( fil_codigo ).append( " " ).append( req_codigo ).append( " " ).append( rec_codigo ).append( " " ).append( exame.getNomeExame( ) );
      msg.append( "\n" ).append( record );
      ErrorLogger.mostraMensagem( null, msg.toString(), e.getStackTrace() );
    }
  }

  private String req_codigo   ;
  private String codigoFilial ;
  private String rec_codigo   ;

  /**
   * Drops the record's final character before reading its type. Null and unrecognized types are
   * ignored.
   */
  @Override
  public void recordFound( String record )
      throws Exception
  {
    record = record.substring( 0 , record.length( ) - 1 );
    String record_type = ASTMStandard.getRecordTypeIdentifier( record );
    if ( record_type == null )
      return ;

    if ( record_type.equals( ASTMStandard.RECORD_TYPE_HEADER ) )
    {
      trataHeaderRecord( record );
      return ;
    }

    if ( record_type.equals( ASTMStandard.RECORD_TYPE_PATIENT ) )
    {
      trataPatientRecord( record );
      return ;
    }

    if ( record_type.equals( ASTMStandard.RECORD_TYPE_ORDER ) )
    {
      trataOrderRecord( record );
      return ;
    }

    if ( record_type.equals( ASTMStandard.RECORD_TYPE_RESULT ) )
    {
      trataResultRecord( record );
      return ;
    }

    if ( record_type.equals( ASTMStandard.RECORD_TYPE_COMMENT ) )
    {
      trataCommentRecord( record );
      return ;
    }

    if ( record_type.equals( ASTMStandard.RECORD_TYPE_REQUEST ) )
    {
      trataRequestRecord( record );
      return ;
    }

    if ( record_type.equals( ASTMStandard.RECORD_TYPE_TERMINATION ) )
    {
      trataTerminationRecord( );
      return ;
    }
  }

  /**
   * Saves the pending test when the codes are set, then empties them. The next order's non-empty
   * check then skips saving this same map again.
   */
  @Override
  protected void trataTerminationRecord()
      throws Exception
  {
    if ( exame_atual == null )
      return ;

    if ( exame_atual != null && !Funcoes.textoVazio( codigoFilial ) && !Funcoes.textoVazio( req_codigo ) && !Funcoes.textoVazio( rec_codigo ) )
      salvaExame( exame_atual );

    req_codigo = "";
    codigoFilial = "";
    rec_codigo = "";
  }
}
