/*
 * Turns ASTM records from the Erba XL 640 into saved exam results, keeping the exam being built in
 * a map that is passed from call to call. recFound trims a record, reads its type and dispatches
 * it. An order record saves any pending exam and fills the sample keys (filial, requisição, tubo).
 * Each later result record looks up the LIS exam, stores its value as a result or a repeat, saves
 * it at once and restores the sample keys for the next result. Other record types go to inherited
 * handlers.
 */
package evtevex.laboratorio.interfaceamento.interfaces.erbaxl640;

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
import java.util.LinkedList;
import java.util.Map;

public class RecordParser extends ASTMRecordParser
{

    private static final String REPETICAO = "repeticao";

    LinkedList<Map<String, String>> flags = new LinkedList<Map<String, String>>();

    /**
     * Método que decide o modo de tratamento do record recebido
     * 
     * @param record registro do ASTM a ser tratado
     * @param exame_atual exame que está sendo tratado
     * @return Map<String,Object>
     * @throws Exception
     */
    public synchronized Map<String, Object> recordFound(String record, Map<String, Object> exame_atual)
            throws Exception
    {
        
        // Synchronized so only one record at a time runs through this parser instance; all the
        // work is in recFound.
        return this.recFound(record, exame_atual);
    }

    public Map<String, Object> recFound(String record, Map<String, Object> exame_atual)
            throws Exception
    {
        String record_type;

        // descarta o dígito inicial do record, se houver, e o último caractere.
        int pos = 0;
        // The record must not be empty. A leading digit, if any, is dropped together with the last
        // character, so "2R|1|...X" and "R|1|...X" both become "R|1|...".
        if (Funcoes.isNumeric(String.valueOf(record.charAt(0))))
        {
            pos = 1;
        }
        record = record.substring(pos, record.length() - 1);

        // A null type, or a type none of the branches below handles, makes the method return null
        // instead of the map.
        record_type = ASTMStandard.getRecordTypeIdentifier(record);
        if (record_type != null)
        {

            // Verifica se o Header record foi recebido.
            if (record_type.equals(ASTMStandard.RECORD_TYPE_HEADER))
            {
                this.trataHeaderRecord(record);
                return exame_atual;
            }
            else
            {
                // Verifica se o Patient record foi recebido.
                if (record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT))
                {
                    this.trataPatientRecord(record);
                    return exame_atual;
                }
                else
                {
                    // Verifica se o Order record foi recebido.
                    if (record_type.equals(ASTMStandard.RECORD_TYPE_ORDER))
                    {
                        // The map returned by trataOrderRecord is not used; the caller gets back
                        // the same map object, changed in place.
                        this.trataOrderRecord(record, exame_atual);
                        return exame_atual;
                    }
                    else
                    {
                        // Verifica se o Result record foi recebido.
                        if (record_type.equals(ASTMStandard.RECORD_TYPE_RESULT))
                        {
                            this.trataResultRecord(record, exame_atual);
                            return exame_atual;
                        }
                        else
                        {
                            // Verifica se o Comment record foi recebido.
                            if (record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT))
                            {
                                this.trataCommentRecord(record);
                                return exame_atual;
                            }
                            else
                            {
                                // Verifica se o Request Information record foi
                                // recebido.
                                if (record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST))
                                {
                                    this.trataRequestRecord(record);
                                    return exame_atual;
                                }
                                else
                                {
                                    // Verifica se o Terminator record foi
                                    // recebido.
                                    if (record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION))
                                    {
                                        this.trataTerminationRecord();
                                        return exame_atual;
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * @throws SQLException
     */
    protected Map<String, Object> trataResultRecord(String record, Map<String, Object> exame_atual)
            throws SQLException
    {
        // Without a current exam map the result has nothing to attach to, so it is dropped.
        if (exame_atual == null)
            return null;

        String action_code = (String) exame_atual.get( ACTION_CODE );
        String report_type = (String) exame_atual.get( REPORT_TYPE );

        // ignora resultados de controle
        if ( action_code != null && action_code.equals( "Q" ) )
        {
            return exame_atual;
        }

        // Orders with report type X are skipped in the same way as control results.
        if ( report_type != null && report_type.equals( "X" ) )
            return exame_atual;

        Map<Integer, String> result_fields = ASTMStandard
                .parseDefaultResultRecord( record );

        String result_status = result_fields.get( ASTMStandard.RESULT_FIELD_RESULT_STATUS );
        // Only status F or R goes on. Any other status returns the map unchanged, while a missing
        // status is let through.
        if (result_status != null && !result_status.equals("F")
                && !result_status.equals("R"))
        {
            return exame_atual;
        }

        String fil_codigo = (String) exame_atual.get(FIL_CODIGO);
        String req_codigo = (String) exame_atual.get(REQ_CODIGO);
        String exa_codigo = (String) exame_atual.get(EXA_CODIGO);
        String mco_codigo = (String) exame_atual.get(MCO_CODIGO);
        String rec_codigo = (String) exame_atual.get(REC_CODIGO);

        String resultado = result_fields
                .get(ASTMStandard.RESULT_FIELD_MEASUREMENT_VALUE);

        // Only F results have their dots turned into commas, so "12.5" becomes "12,5"; an R result
        // keeps its dots.
        if ("F".equals(result_status) && resultado != null)
        {
            // padroniza a vírgula como separador decimal
            resultado = resultado.replaceAll("\\.", ",");
        }

        // ",5" becomes "0,5", and "12," becomes "12,0".
        if (resultado != null && resultado.startsWith(","))
            resultado = "0" + resultado;
        // se o resultado terminar na vírgula
        if (resultado != null && resultado.endsWith(","))
            resultado = resultado + "0";

        // código do exame no equipamento (emi_alternativo)
        String emi_alternativo = result_fields
                .get(ASTMStandard.RESULT_FIELD_TEST_ID);
        // Test IDs containing ^ are passed through limpaString with "^" before the code lookup.
        emi_alternativo = emi_alternativo.contains("^") ? 
                StringUtil.limpaString( emi_alternativo, new String[] {"^"} ) : emi_alternativo;
        // Maps the instrument test code to the LIS interface code for this sample. The sample keys
        // are written back to the map before the null check, so they stay in place on either path.
        String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo,
                rec_codigo, emi_alternativo);

        exame_atual.put(INT_CODIGO, int_codigo);
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);

        if (int_codigo == null)
        {
            equip
                    .fireExcecaoEncontrada( "Código LIS do exame " + emi_alternativo 
                            + " não encontrado na interface para requisição " 
                            + fil_codigo + " " 
                            + req_codigo + " " 
                            + rec_codigo );

            return exame_atual;
        }

        // Resolves the requested exam and material for that code; a miss is reported as an
        // exception and the result is dropped.
        ExameMaterial exame = equip.getReqExameLIS( fil_codigo, int_codigo, req_codigo, 
                rec_codigo, emi_alternativo );
        
        if ( exame == null )
        {
            equip
                    .fireExcecaoEncontrada( "Código LIS do exame " 
                            + emi_alternativo
                            + " não encontrado para requisição " 
                            + fil_codigo + " " 
                            + req_codigo + " " + rec_codigo );

            return exame_atual;
        }
        
        exame_atual.put( EXA_CODIGO, exame.getNomeExame() );
        exame_atual.put( MCO_CODIGO, exame.getCodigoMaterial() );

        Statement st = Conexao.getStatement();
        
        // The exam's current situation decides where the value goes: with sit 2 it goes to
        // resultado_quantitativo, and with 3 or more to repeticao_quantitativo. These are the two
        // columns added to the ready tab.
        int sit = equip.getExameSituacao( st, fil_codigo, int_codigo, req_codigo, 
                exame_atual.get( EXA_CODIGO ).toString(), 
                exame_atual.get( MCO_CODIGO ).toString(), rec_codigo );
        Conexao.fecharStatement(st);
        
        // conforme a situação do exame, grava como resultado ou repetição
        String campo = sit < 3 
                ? "resultado_quantitativo" : "repeticao_quantitativo";
        
        exame_atual.put( campo, resultado );
        
        // The flag goes in before the save, so it is saved with this result and removed afterwards.
        String flags = result_fields.get(
                ASTMStandard.RESULT_FIELD_ABNORMAL_FLAGS);
        // Abnormal flags are kept only when they are not empty.
        if (flags != null && !flags.equals(""))
        {
            exame_atual.put("flag_alerta", flags);
        }
        
        if (exame_atual != null)
        {
            try
            {
                // salvaExame removes the sample and exam keys from the map. The sample keys are
                // therefore copied here and put back after it, so the next result record of the
                // same order still finds them. If the save throws, they are not restored.
                String filial = (String) exame_atual.get(FIL_CODIGO);
                String requisicao = (String) exame_atual.get(REQ_CODIGO);
                String tubo = (String) exame_atual.get(REC_CODIGO);
                
                salvaExame(exame_atual);
                
                exame_atual.put(FIL_CODIGO, filial);
                exame_atual.put(REQ_CODIGO, requisicao);
                exame_atual.put(REC_CODIGO, tubo);
                
                // The value and its flag are removed so they are not saved again with the next
                // result.
                exame_atual.remove(campo);
                exame_atual.remove("flag_alerta");
            }
            catch (Exception e)
            {
                // Save errors are shown through ErrorLogger with the sample keys and the raw
                // record, and are not rethrown, so the method still returns the map.
                StringBuilder msg = new StringBuilder(String.valueOf(e.getMessage()));
                msg.append("\n").append("Erro ao receber resultado ");
                msg.append("\n").append(fil_codigo).append(" ").append(req_codigo)
                        .append(" ").append(rec_codigo);
                msg.append("\n").append(record);
                ErrorLogger.mostraMensagem(null, msg.toString(), e.getStackTrace());
            }
        }

        return exame_atual;
    }

    protected Map<String, Object> trataOrderRecord( String record, Map<String, Object> exame_atual ) throws Exception
    {
        // se o exame atual não for vazio, o exame anterior deve ser salvo
        if (null != exame_atual && !exame_atual.isEmpty())
        {
            // Saving strips the previous exam's key fields from the map before this order's fields
            // are added.
            salvaExame(exame_atual);
        }

        Map<Integer, String> order_fields = ASTMStandard.parseDefaultOrderRecord(record);
        
        // Action code and report type are kept so that trataResultRecord can skip this order's
        // control (Q) and X-type results.
        exame_atual.put(ACTION_CODE, order_fields.get(ASTMStandard.ORDER_FIELD_ACTION_CODE));
        exame_atual.put(REPORT_TYPE, order_fields.get(ASTMStandard.ORDER_FIELD_REPORT_TYPE));

        // pega o record com o FIL_CODIGO + REQ_CODIGO + REC_CODIGO
        String instSID = order_fields.get(ASTMStandard.ORDER_FIELD_SYSTEM_SID);
        
        // The equipment splits the system sample ID field into sample ID, rack ID and rack
        // position parts.
        Map<Integer, String> sys_sample_id = equip.parseOrderSystemSID( instSID );
        String req_codigo = order_fields.get(
                ASTMStandard.ORDER_FIELD_SAMPLE_ID);
        
        // The label descriptor is taken from the sample ID as sent, before the fallback below.
        // When it is not null, its filial, requisição and tubo override the values cut from the
        // barcode.
        DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(req_codigo);
        // An empty sample ID falls back to the sample ID part of the system field.
        if (req_codigo == null || req_codigo.equals(""))
        {
            req_codigo = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_ID);
        }
        
        if (!Funcoes.textoVazio(req_codigo) && req_codigo.contains("^"))
        {
            req_codigo = StringUtil.limpaString( req_codigo, new String[] {"^"});
        }
        
        // A barcode that is not a whole number, is null or overflows a long is reported as a
        // non-existent or non-interfaced requisição, and null is returned.
        try
        {
            // testa se o código de barras da requisição é numérico
            Long.parseLong(req_codigo);
        }
        catch (Exception ex)
        {
            StringBuilder msg = new StringBuilder();
            msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
            msg.append(req_codigo);
            equip.fireExcecaoEncontrada(msg.toString());
            exame_atual = null;
            return exame_atual;
        }
        
        // The barcode is left-padded with zeros to the full tube-code length. For example, with 2
        // filial, 6 requisição and 2 tubo digits, "12345" becomes "0000012345".
        int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
                      + ParametrosGerais.getDigitosTuboTubo();
        req_codigo = Funcoes.preencheZero(req_codigo, qtde);
        String rack_id = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_ID);
        String rack_pos = sys_sample_id.get(equip.ORDER_SYS_SAMPLE_RACK_POS);
        // a posição do rack é formada pelo código do rack concatenado
        // à posição do tubo -> RACK-POS
        exame_atual.put("rack_position", rack_id != null ? new StringBuilder(rack_id)
                .append(rack_pos != null ? "-" + rack_pos : "").toString() : rack_pos);
        // The padded code is cut into three parts; in the example above filial is "00", tubo is
        // "45" and requisição is "000123".
        String fil_codigo = req_codigo.substring(0, 
                ParametrosGerais.getDigitosTuboFilial());
        String rec_codigo = req_codigo.substring(req_codigo.length() 
                - ParametrosGerais.getDigitosTuboTubo());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(),
                req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
        equip.parseOrderTestIDField(order_fields.get(ASTMStandard.ORDER_FIELD_TEST_ID));
        
        if ( etiqueta != null )
        {
            // Each part from the label is padded to its own digit count.
            fil_codigo = Funcoes.preencheZero(etiqueta.getFilial(), 
                    ParametrosGerais.getDigitosTuboFilial());
            req_codigo = Funcoes.preencheZero(etiqueta.getRequisicao(), 
                    ParametrosGerais.getDigitosTuboRequisicao());
            rec_codigo = Funcoes.preencheZero(etiqueta.getTubo(), 
                    ParametrosGerais.getDigitosTuboTubo());
        }
        
        exame_atual.put(FIL_CODIGO, fil_codigo);
        exame_atual.put(REC_CODIGO, rec_codigo);
        exame_atual.put(REQ_CODIGO, req_codigo);
        
        return exame_atual;
    }

    @Override
    protected void salvaExame( Map<String, Object> dados ) throws Exception
    {
        // Every key field is removed from the map, so only the remaining entries (result values,
        // flags, rack position) reach atualizarDadosExame as exam data.
        String fil_codigo = (String) dados.remove(FIL_CODIGO);
        String int_codigo = (String) dados.remove(INT_CODIGO);
        String req_codigo = (String) dados.remove(REQ_CODIGO);
        String exa_codigo = (String) dados.remove(EXA_CODIGO);
        String mco_codigo = (String) dados.remove(MCO_CODIGO);
        String rec_codigo = (String) dados.remove(REC_CODIGO);
        
        // Action code and report type are dropped so they are not passed on with the data.
        dados.remove( ACTION_CODE );
        dados.remove( REPORT_TYPE );
        
        Statement st = Conexao.getStatement();
        // Two separate statements are handed to the update, and both are closed together
        // afterwards.
        Statement st2 = Conexao.getStatement();
        
        equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, 
                mco_codigo, int_codigo, dados );
        
        Conexao.fecharStatement( st, st2 );
    }
}
