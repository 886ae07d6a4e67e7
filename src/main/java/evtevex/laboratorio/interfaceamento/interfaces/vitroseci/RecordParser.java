/*
 * Parses data packets received from the instrument and writes each exam result to the database.
 * trataPacketData reads the sample ID from fixed columns and splits it into branch, request and
 * tube codes by the configured digit counts. It then walks the result entries separated by '}' up
 * to the first '|'. For each entry, the listener (equip) resolves the interfacing code and the LIS
 * exam, and the result is saved as a first result or as a repeat, depending on the exam situation.
 * Failures are reported through the listener as exceptions.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vitroseci;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.kermit.InterfaceKermitListener;
import evtevex.laboratorio.interfaceamento.padroes.kermit.KermitRecordParser;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RecordParser extends KermitRecordParser {

    public RecordParser(InterfaceKermitListener equip) {
        super(equip);
    }

    @Override
    protected void trataPacketData(String message) throws SQLException {
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {
            // All later offsets count from this trimmed message, so the sample ID occupies columns
            // 25 to 39 and the mode character is at column 43.
            message = message.substring(2);// Remove os dois primeiros caracteres do pacote

            String req_codigo = message.substring(25, 40).trim();

            // The trimmed ID must have exactly the sum of the three digit counts. For example,
            // with 2, 6 and 2 digits, "0100012301" splits into branch "01", tube "01" (taken from
            // the end) and request "000123".
            if (Funcoes.textoVazio(req_codigo)
                    || (req_codigo.length() != (ParametrosGerais.getDigitosTuboFilial()
                    + ParametrosGerais.getDigitosTuboRequisicao()
                    + ParametrosGerais.getDigitosTuboTubo()))) {
                equip.fireExcecaoEncontrada("Resultados recebidos para requisição inválida ou não "
                        + "interfaceada: " + req_codigo);
                return;
            }
            String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
            req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
            String rec_codigo = req_codigo.substring(req_codigo.length()
                    - ParametrosGerais.getDigitosTuboTubo());
            req_codigo = req_codigo.substring(0, req_codigo.length()
                    - ParametrosGerais.getDigitosTuboTubo());

            String resultados = "";
            // Modes 0, 1, 4 and 5 start the result block at column 49, any other mode at 50. A
            // packet without '|' makes substring throw, and the generic catch reports it as a
            // parse error.
            String mode = message.substring(43, 44);

            if (mode.equalsIgnoreCase("0")
                    || mode.equalsIgnoreCase("1")
                    || mode.equalsIgnoreCase("4")
                    || mode.equalsIgnoreCase("5")) {
                resultados = message.substring(49, message.indexOf("|"));
            } else {
                resultados = message.substring(50, message.indexOf("|"));
            }

            // Splitting on '}' can leave empty pieces, such as a trailing one, and these are
            // skipped below.
            String[] msgExames = resultados.split("}");

            for (String s : msgExames) {
                if (Funcoes.textoVazio(s)) {
                    continue;
                }
                // The first three characters are the exam code used for all lookups; an entry
                // shorter than three characters throws and aborts the rest of the packet.
                String emi_alternativo = s.substring(0,3);
                s = s.substring(3);
                if(emi_alternativo.equalsIgnoreCase("#")&&s.startsWith("#")){
                    s = s.substring(3);
                }
                String resultado = "";

                // "NO RESULT" anywhere in the entry, in any case, is stored literally. An entry
                // without a leading space keeps everything from its first space. Otherwise the
                // first nine characters are kept, so " 12.5    U" gives " 12.5    ".
                if (s.toLowerCase().indexOf("NO RESULT".toLowerCase()) >= 0) {
                    resultado = "NO RESULT";
                } else if (!s.startsWith(" ")) {
                    resultado = s.substring(s.indexOf(" "));
                } else {
                    resultado = s.substring(0, 9);
                }

                String int_codigo = equip.getIntCodigo(fil_codigo, req_codigo, rec_codigo,emi_alternativo);

                //Foi encontrado algum exame que não possui a int_codigo na requisição atual
                if (int_codigo == null) {
                    equip.fireExcecaoEncontrada(
                            "Interfaceamento do exame " + emi_alternativo
                            + " não encontrado para requisição "
                            + fil_codigo + " " + req_codigo + " " + rec_codigo);
                } else {//O Código int_codigo foi retornado
                    ExameMaterial exame = equip.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

                    if (exame == null) {
                        equip.fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo
                                + " não encontrado para requisição "
                                + fil_codigo + " " + req_codigo + " " + rec_codigo);
                    } else {
                        Map<String, Object> dados = new HashMap<>();
                        int sit = equip.getExameSituacao(st, fil_codigo, int_codigo, req_codigo,
                                exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo);
                        // A situation below 3 fills resultado_quantitativo and 3 or more fills
                        // repeticao_quantitativo, so a later run goes into the repeat column
                        // instead of the first result.
                        String campo = (sit < 3)
                                ? "resultado_quantitativo"
                                : "repeticao_quantitativo";
                        dados.put(campo, arrumaValor(resultado, fil_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo));

                        // The situation is updated before the data are written, both through st;
                        // st2 is used only by atualizarDadosExame.
                        equip.atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo,
                                exame.getNomeExame(), exame.getCodigoMaterial(),
                                int_codigo, null, sit);

                        equip.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo,
                                exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, dados);
                    }
                }

            }

            // The table is refreshed once per packet, after all entries are processed, except when
            // the selected tab index is 2.
            if (equip.getAbaSelecionada() != 2) {
                equip.fireAtualizarTabela();
            }

        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(null,
                    ex.getMessage(), ex.getStackTrace());
            // Any exception from anulaSQL is swallowed so the user still gets the parse error
            // message below.
            try {
                 Conexao.anulaSQL();
            } catch (Exception ex1) {
            }
            equip.fireExcecaoEncontrada("Erro ao realizar parse de dados recebidos do equipamento");
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            equip.fireExcecaoEncontrada("Erro ao realizar parse de dados recebidos do equipamento");
        } finally {
             // Both statements are closed on every path, including the early return for an invalid
             // ID.
             Conexao.fecharStatement(st, st2);
        }
    }
}
