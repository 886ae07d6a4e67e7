/*
 * Decodes packets received from an analyzer over a Kermit-style serial link and saves the exam
 * results they carry into the database. recordFound strips the framing characters and dispatches
 * on the packet type that KermitStandard.getRecordTypeIdentifier returns. Only data packets do any
 * work; the start, file and end handlers are empty hooks that subclasses can override.
 * trataPacketData reads the sample code and the per-exam results at fixed offsets, resolves each
 * exam through the listener and BDUtil, and saves each value through the listener. It uses two
 * statements that stay open for the whole packet, and arrumaValor normalizes numeric values before
 * they are saved.
 */
package evtevex.laboratorio.interfaceamento.padroes.kermit;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class KermitRecordParser{

    protected static String FIL_CODIGO = "fil_codigo";
    protected static String INT_CODIGO = "int_codigo";
    protected static String REQ_CODIGO = "req_codigo";
    protected static String REC_CODIGO = "rec_codigo";
    protected static String EXA_CODIGO = "exa_codigo";
    protected static String MCO_CODIGO = "mco_codigo";
    /**
     * Listener that supplies the lookups, saves the results and receives every error message.
     * Every parsing path calls it, so it must be set before recordFound runs;
     * setInterfaceASTMListener can swap it.
     */
    protected InterfaceKermitListener equip = null;

    public KermitRecordParser(InterfaceKermitListener equip){
        this.equip = equip;
    }

    public void setInterfaceASTMListener(InterfaceKermitListener equip){
        this.equip = equip;
    }

    public void recordFound(String record) throws Exception{
        char record_type = ' ';
        // remove o primeiro e o último caractere de controle
        record = record.substring(1, record.length() - 1);
        // obtem o tipo de registro, para decodificação
        record_type = KermitStandard.getRecordTypeIdentifier(record);
        // The type is read from index 1 of the stripped text. An unrecognized type comes back as '
        // ', falls to the empty default, and the packet is ignored.
        switch (record_type) {
            case KermitStandard.PACKET_START:
                trataPacketStart(record);
                break;
            case KermitStandard.PACKET_FILE:
                trataPacketFile(record);
                break;
            case KermitStandard.PACKET_DATA:
                trataPacketData(record);
                break;
            case KermitStandard.PACKET_END:
                trataPacketEnd(record);
                break;
            default:
        }
    }

    protected void trataPacketEnd(String record) throws Exception{
        // não faz nada, no momento
    }

    protected void trataPacketStart(String record) throws Exception{
        // não faz nada, no momento
    }

    protected void trataPacketFile(String record) throws Exception{
        // não faz nada, no momento
    }

    /*
     * trata o pacote de dados com os resultados dos exames
     */
    protected void trataPacketData(String message) throws SQLException{
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

    	try{
            // | = delimitador de fim dos resultados
            // } = delimitador de início ou fim do dado
            message = message.substring(2);

            // After the first two characters are dropped, the payload must reach index 49, where
            // the result area starts. Shorter packets are ignored without any message.
            if (message.length() < 50) {
                return;
            }

            // sem delimitador após os resultados, desconsiderar
            String resultados = message.substring(49);
            // Results with no '|' terminator are treated as incomplete and are discarded silently.
            if (!resultados.contains("|")) {
                // desprezar os resultados
                return;
            }

            // The sample code sits at offsets 25 to 39. Its trimmed length must equal the filial,
            // request and tube digit counts added together, e.g. 2+6+2 = 10 digits.
            String req_codigo = message.substring(25, 40).trim(); // Código amostral
            if (Funcoes.textoVazio(req_codigo) || req_codigo.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
                equip.fireExcecaoEncontrada("Resultados recebidos para requisição inválida ou não interfaceada: " + req_codigo);
                return;
            }
            // With those counts, "0112345601" splits into filial "01", request "123456" and tube
            // "01".
            String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
            req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
            String rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo()); // Tubo Requisição
            req_codigo = req_codigo.substring(0, req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

            resultados = "";

            // o modo define onde começam os resultados
            String mode = message.substring(43, 44); // Modo
            // Modes 0, 1, 4 and 5 put the first exam at offset 49, and any other mode puts it at
            // 50. In both cases the area ends at the first '|' in the message.
            if (mode.equalsIgnoreCase("0") || mode.equalsIgnoreCase("1") || mode.equalsIgnoreCase("4") || mode.equalsIgnoreCase("5")) {
                resultados = message.substring(49, message.indexOf("|"));
            }else {
                resultados = message.substring(50, message.indexOf("|"));
            }

            // Each '}'-separated chunk holds one exam: a one-character alternate code followed by
            // the value. Empty chunks, from leading or doubled delimiters, are skipped.
            String[] msgExames = resultados.split("}");
            for(String s : msgExames){
                if(Funcoes.textoVazio(s)){
                    continue;
                }
                String emi_alternativo = s.substring(0, 1);
                s = s.substring(1);
                // ALB is coded as "##", so a second '#' belongs to the code and is not part of the
                // value.
                if(emi_alternativo.equalsIgnoreCase("#") && s.startsWith("#")){
                    s = s.substring(1);
                }
                // Only the first nine characters after the code are treated as the value field.
                if(s.length() > 9){
                    s = s.substring(0, 9);
                }

                // The code character maps to an exam name through
                // KermitStandard.trocaAlternativoExame, e.g. '4' becomes "AST". Unknown characters
                // come back unchanged.
                emi_alternativo = trocaAlternativo(emi_alternativo.charAt(0));
                String resultado = "";
                // "NO RESULT" takes priority. A value that does not start with a space is taken
                // from its first space onward, keeping that space. A value that starts with a
                // space is kept as its nine characters.
                if(s.indexOf("NO RESULT") >= 0){
                    resultado = "NO RESULT";
                }else if(!s.startsWith(" ")){
                    // pega a partir do primeiro espaço
                    resultado = (s.indexOf(" ") >= 0) ? s.substring(s.indexOf(" ")) : s;
                    if(Funcoes.textoVazio(resultado)){
                        resultado = s.substring(0, 9).trim();
                    }
                }else
                {
                    resultado = s.substring(0, 9);
                }

                // Fallback when the listener has no interface code: try each parent exam that
                // BDUtil returns for this code. If parents exist but none of them matched, ask for
                // an alternative with an empty code.
                String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
                if(int_codigo == null){
                    // Busca de forma diferente
                    ArrayList<String> exames = BDUtil.getIntDesmExamesPai(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
                    for(String exame : exames){
                        int_codigo = BDUtil.getInterfaceExameTuboRequisicao(fil_codigo, req_codigo, rec_codigo, exame);
                        if(int_codigo != null){
                            break;
                        }
                    }
                    if(int_codigo == null && !exames.isEmpty()){
                        int_codigo = BDUtil.getInterfaceExameAlternativo(fil_codigo, req_codigo, rec_codigo, "");
                    }
                }
                // If either lookup fails, the error is only reported through the listener and the
                // loop moves on to the next exam.
                if(int_codigo == null){
                    equip.fireExcecaoEncontrada("Interfaceamento do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                }else{
                    ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
                    if(exame == null){
                        equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                    }else{
                        Map<String, Object> dados = new HashMap<>();
                        //verificar se o exame já foi resultado para a atualização. Caso contrário, atualizar o resultado_quantitativo
                        int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo);
                        // A situation below 3 stores the value in resultado_quantitativo.
                        // Otherwise the value goes to repeticao_quantitativo as a repeat.
                        String campo = (sit < 3) ? "resultado_quantitativo" : "repeticao_quantitativo";
                        dados.put(campo, arrumaValor(resultado, fil_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo));
                        String query = String.format("Atualizando fil_codigo %s, req_codigo %s, rec_codigo %s, exame.getNomeExame() %s, exame.getCodigoMaterial() %s, situacao  %s ", fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), sit);
                        // Both statements are shared by every exam in the packet and are closed
                        // only in the finally block.
                        equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, dados);
                    }
                }
            }
            // verifica se atualiza a tabela de requisições
            if(equip.getAbaSelecionada() != 2){
                // The request table is refreshed unless the listener reports that tab 2 is
                // selected.
                equip.fireAtualizarTabela();
            }
        }catch(SQLException ex){
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            try{
                // After a database error the connection state is reset. Any failure during the
                // reset is ignored, so the error message still reaches the listener.
                Conexao.anulaSQL();
            }catch(Exception ex1){
            }
            equip.fireExcecaoEncontrada("Erro ao realizar parse de dados recebidos do equipamento");
        }catch(Exception ex){
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            equip.fireExcecaoEncontrada("Erro ao realizar parse de dados recebidos do equipamento");
        }finally{
            Conexao.fecharStatement(st, st2);
        }
    }

    /**
     * Public and non-final, so a subclass can override it to use another code table.
     */
    public String trocaAlternativo(char emi_alternativo){
        return KermitStandard.trocaAlternativoExame(emi_alternativo);
    }

    /**
     * Faz algum tipo de ajuste nos valores recebidos do equipamento.
     */
    protected String arrumaValor(String valor, String fil_codigo, String exa_codigo, String mco_codigo, String int_codigo){
        // arruma algumas coisas nos valores

        if(valor.endsWith(".")){
            // "5." becomes "5.0" and ".5" becomes "0.5" so that the value can parse as numeric.
            valor = valor + "0";
        }
        if(valor.startsWith(".")){
            valor = "0" + valor;
        }
        // criar máscara
        int idxVirgula = valor.indexOf(".");
        // The number of decimal places depends on where the dot is: the zero run is padded to 8
        // minus the dot position, so "12.5" (dot at 2) asks for six. No dot, or a dot at position
        // 8 or beyond, leaves the mask as "0".
        String mask = "0";
        if(idxVirgula >= 0 && idxVirgula < 8){
            mask = "0." + StringUtil.preencheString("", 8 - idxVirgula, '0', 1);
        }

        if(Funcoes.isNumeric(valor)){
            Double d = Double.valueOf(valor);
            valor = Funcoes.formataDecimal(mask, d);
            // The listener rounds a dot-separated value, and the result is returned with a comma
            // separator. Non-numeric text such as "NO RESULT" passes through without this
            // formatting.
            valor = valor.replaceAll(",", "\\.");
            valor = equip.arrendondaValor(valor, fil_codigo, exa_codigo, mco_codigo, int_codigo);
            valor = valor.replaceAll("\\.", ",");
        }

        return valor;
    }
}
