/*
 * Parses a urine analyzer's result block and writes the values for one requisition to the
 * database, reusing the lookup and update helpers of the parent listener. parse checks the frame
 * delimiters, splits the body into lines and hands them to parseResults, then commits on success
 * or rolls back when a SQLException comes out. parseResults reads header lines up to the name line
 * and turns the tube number into branch, requisition and tube codes held in inherited fields. It
 * then finds the exam and collects each later line into a map keyed by local field names. Problems
 * such as a missing requisition or exam are reported through fireExcecaoEncontrada instead of
 * failing the block.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uriscansuper;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.uriscanpro2.InterfaceListener {

    /**
     * Maps a local result name to a second map key, which receives the value's numeric part with a
     * comma as decimal separator; only names listed here get that extra entry.
     */
    Map<String, String> camposDecimais = new HashMap<>();

    public InterfaceListener() {
        Statement st = Conexao.getStatement();
        // Checked once per listener: when examerequisicao has the exr_codigoapoiado column,
        // parseResults later swaps in the codes returned by BDUtil.getCodigoEvtevex.
        this.exr_codigoapoiado = DBUtil.campoExiste(st, "examerequisicao", "exr_codigoapoiado");

        camposDecimais.put("SAN", "BLD2");
        camposDecimais.put("BIL", "BIL2");
        camposDecimais.put("URO", "URO2");
        camposDecimais.put("CET", "KET2");
        camposDecimais.put("PRO", "PRO2");
        camposDecimais.put("NIT", "NIT2");
        camposDecimais.put("GLI", "GLU2");
        camposDecimais.put("p.H", "PH2");
        camposDecimais.put("DEN", "SG2");
        camposDecimais.put("LEU", "LEU2");
        camposDecimais.put("VTC", "VTC2");
    }

    /**
     * Returns "" when nothing was stored but the problem was already reported, a text starting
     * with "Erro" on failure, or parseResults' result after the transaction is committed.
     */
    @Override
    public synchronized String parse(String message) {
        String retorno = null;
        String checksum = null;
        if (message.startsWith(getMsgStart()) && message.endsWith(getMsgEnd())) {
            if (message.startsWith(getMsgStart())) {
                message = message.replaceFirst(getMsgStart(), "");
            }
            if (message.endsWith(getMsgEnd())) {
                message = message.replaceFirst(getMsgEnd(), "");
            }
            ArrayList<String> fields = new ArrayList<>();
            // Splitting on both CR and LF with StringTokenizer drops empty lines, so CRLF endings
            // never yield blank entries.
            StringTokenizer tokenizer = new StringTokenizer(message, new String(new char[]{'\r', '\n'}));
            while (tokenizer.hasMoreElements()) {
                fields.add(tokenizer.nextToken());
            }
            if (fields != null && !fields.isEmpty()) {
                try {
                    retorno = parseResults(fields);
                    // A null result means parseResults already reported the problem, and nothing
                    // is committed in that branch.
                    if (retorno == null) {
                        return "";
                    } else if (retorno.startsWith("Erro")) {
                        return retorno;
                    } else {
                        // Reached only when parseResults completed without an exception.
                        Conexao.arquivaSQL();
                        // Asks RefreshTimer to refresh this listener with a 2000 delay, only after
                        // the commit.
                        RefreshTimer.waitAndRefresh(this, 2000);
                        return retorno;
                    }
                } catch (SQLException ex) {
                    ErrorLogger.mostraMensagem(null, "Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage(),
                            ex.getStackTrace());
                    try {
                        // Rolls back what parseResults wrote; if the rollback itself throws, a
                        // distinct message tells the caller the data could not be undone.
                        Conexao.anulaSQL();
                        return "Erro ao inserir resultados recebidos ao banco de dados";
                    } catch (SQLException e) {
                        ErrorLogger.mostraMensagem(null, e.getMessage(),
                                e.getStackTrace());
                        return "Erro ao anular os dados recebidos";
                    }
                }
            } else {
                return "Erro ao realizar parse dos dados recebidos";
            }
        } else {
            return "Erro ao receber o bloco de resultados, caracter inicial ou final não localizado";
        }
    }

    /**
     * Consumes fields from the front: header lines are removed as they are read, and whatever
     * follows the name line is treated as result lines. Returns null after reporting a problem, or
     * "" once atualizarDadosExame has run; any exception, including running past the last line, is
     * rethrown as SQLException.
     */
    private String parseResults(ArrayList<String> fields) throws SQLException {
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {
            String DATA = "Data:";
            String DATA_INGLES = "Date:";
            String ID_NO = "ID_NO:";
            String ENFERMARIA = "Emfermaria :";
            String ENFERMARIA_INGLES = "Ward :";
            String NOME = "Nome :";
            String NOME_INGLES = "Name :";
            int INDEX_COPIA = 5;
            boolean pesquisar = true;
            String data = "";
            String id_no = "";
            String requisicao = "";
            String ward = "";
            String name = "";

            // Each pass inspects and removes the first line; the loop stops after the name line,
            // or runs out of lines if none arrives, leaving no results to read.
            while (pesquisar && fields.size() > 0) {
                if (fields.get(0).indexOf(DATA) > -1 || fields.get(0).indexOf(DATA_INGLES) > -1) {
                    data = fields.get(0).substring(INDEX_COPIA);
                } else if (fields.get(0).indexOf(ID_NO) > -1) {
                    id_no = fields.get(0).substring(6); // nao utilizado
                    // The number is the text after the first '-'; with no '-', indexOf gives -1
                    // and the whole line is used. When the line ends in '-', the next line holds
                    // the number, and both lines are removed.
                    requisicao = fields.get(0).substring(fields.get(0).indexOf("-") + 1);
                    if (Funcoes.textoVazio(requisicao)) {
                        fields.remove(0);
                        requisicao = fields.get(0).trim();
                    }
                } else if (fields.get(0).indexOf(ENFERMARIA) > -1 || fields.get(0).indexOf(ENFERMARIA_INGLES) > -1) {
                    String tmp = fields.get(0);
                    int pos = tmp.indexOf(":");
                    if (pos < tmp.length()) {
                        // enfermaria (nao utilizado)
                        ward = tmp.substring(pos);
                    }
                } else if (fields.get(0).indexOf(NOME) > -1 || fields.get(0).indexOf(NOME_INGLES) > -1) {
                    // nome (nao utilizado)
                    name = fields.get(0).substring(5);
                    pesquisar = false;
                }
                fields.remove(0);
            }
            // An empty or non-numeric number stops the block, and parse then returns "" without
            // committing.
            if (Funcoes.textoVazio(requisicao) || !Funcoes.isNumeric(requisicao)) {
                fireExcecaoEncontrada("Código da requisição não localizado nos dados recebidos");
                return null;
            }
            // completa zeros a esquerda
            requisicao = StringUtil.preencheString(requisicao.trim(),
                    ParametrosGerais.getDigitosTuboFilial()
                    + ParametrosGerais.getDigitosTuboRequisicao()
                    + ParametrosGerais.getDigitosTuboTubo(), '0', 1);
            // recuperar cada parte do numero da requisicao
            fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
            // With, say, 2 branch, 6 requisition and 2 tube digits, "12345" pads to "0000012345"
            // and splits into "00", "000123" and "45". These codes and int_codigo are inherited
            // fields overwritten on each block, and parse's synchronized lock keeps blocks from
            // mixing them.
            rec_codigo = requisicao.substring(requisicao.length() - ParametrosGerais.getDigitosTuboTubo());
            req_codigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(),
                    requisicao.length() - ParametrosGerais.getDigitosTuboTubo());

            // buscar o codigo interno (int_codigo) no Evtevex
            int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, "URI");
            if (int_codigo == null) {
                fireExcecaoEncontrada(String.format("Exame não localizado nos dados recebidos para a requisicao %s %s %s ",
                        fil_codigo, req_codigo, rec_codigo));
                return null;
            }

            // monta a hash para montar os dados das varas de urina
            Map<String, Object> urina = new HashMap<>();
            // resultados sao repassados logo apos o resto ser lido
            for (String s : fields) {
                if (Funcoes.textoVazio(s)) {
                    // linhas em branco, apenas ignora
                    continue;
                }
                // Short lines are reported but skipped, so the remaining results are still stored.
                if (s.length() < 5) {
                    // erro que nao impede a leitura dos demais dados
                    fireExcecaoEncontrada("Mensagem com tamanho menor que o necessário. \"" + s + "\" - "
                            + fil_codigo + " " + req_codigo + " " + rec_codigo + " " + int_codigo);
                    continue;
                }
                String campo = s.substring(0, 5).trim(); // campo dos dados
                // The value sits in columns 5 to 14, or up to the line's end if shorter. For "GLU
                // 100mg" the name is "GLU" and the value "100mg".
                int ultimaColuna = s.length() > 15 ? 15 : s.length();
                int dif = 0;
                // COL, ASP or CLA anywhere in the line switches to a four-character name and a
                // value starting at column 4, so "COL YELLOW" gives "COL" and "YELLOW".
                if (s.indexOf("COL") > -1 || s.indexOf("ASP") > -1 || s.indexOf("CLA") > -1) {
                    // alguns campos vem com 4 caracteres apenas
                    campo = s.substring(0, 4).trim(); // campo dos dados
                    dif = 1;
                }
                String resultado = s.substring(5 - dif, ultimaColuna).trim(); // resultado dos dados

                // tenta mapear o campo que veio do equipamento
                String campoTraduzido = campo;
                // Device names become local keys; names not listed, such as ASP, pass through
                // unchanged, and CLA lands on the same ASP key.
                if (campo.equals("BLD")) {
                    campoTraduzido = "SAN";
                } else if (campo.equals("BIL")) {
                    campoTraduzido = "BIL";
                } else if (campo.equals("URO")) {
                    campoTraduzido = "URO";
                } else if (campo.equals("KET")) {
                    campoTraduzido = "CET";
                } else if (campo.equals("PRO")) {
                    campoTraduzido = "PRO";
                } else if (campo.equals("NIT")) {
                    campoTraduzido = "NIT";
                } else if (campo.equals("GLU")) {
                    campoTraduzido = "GLI";
                } else if (campo.equals("pH")) {
                    campoTraduzido = "p.H";
                } else if (campo.equals("S.G")) {
                    campoTraduzido = "DEN";
                } else if (campo.equals("LEU")) {
                    campoTraduzido = "LEU";
                } else if (campo.equals("VTC")) {
                    campoTraduzido = "VTC";
                } else if (campo.equals("COL")) {
                    campoTraduzido = "COL";
                } else if (campo.equals("CLA")) {
                    campoTraduzido = "ASP";
                } else if (campo.equals("UBG")) {
                    campoTraduzido = "UBG";
                }

                // se o campo tiver caracteres, mas algum valor numerico
                String resultadoDecimal = resultado.replaceAll("[a-zA-Z]", "");

                // For "GLU  100mg", "GLI" gets "100mg" and "GLU2" gets "100". DEN maps to SG2,
                // which this check excludes, so it never gets a numeric copy.
                if (Funcoes.isNumeric(resultadoDecimal) && camposDecimais.containsKey(campoTraduzido)
                        && !camposDecimais.get(campoTraduzido).equalsIgnoreCase("SG2")) {
                    urina.put(camposDecimais.get(campoTraduzido), resultadoDecimal.replace('.', ','));
                }

                // adiciona o campo analisado
                urina.put(campoTraduzido, resultado);
            }
            // repassa os resultados
            ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, "URI");
            if (exame == null) {
                fireExcecaoEncontrada("Nenhum exame localizado nos dados recebidos");
                return null;
            }
            String exa_codigo = exame.getNomeExame();
            String mco_codigo = exame.getCodigoMaterial();
            if (this.exr_codigoapoiado) {
                String[] codigoEvtevex = BDUtil.getCodigoEvtevex(fil_codigo, req_codigo, rec_codigo, int_codigo, exa_codigo, mco_codigo);
                // The codes are replaced only when all three returned parts are non-empty;
                // otherwise the tube's own codes are kept.
                if (!Funcoes.textoVazio(codigoEvtevex[0]) && !Funcoes.textoVazio(codigoEvtevex[1]) && !Funcoes.textoVazio(codigoEvtevex[2])) {
                    fil_codigo = codigoEvtevex[0];
                    req_codigo = codigoEvtevex[1];
                    rec_codigo = codigoEvtevex[2];
                }
            }
            // Writes the collected map using both statements; a SQLException here is wrapped by
            // the catch below and reaches parse for rollback.
            atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, urina);
        } catch (Exception ex) {
            // The exception is logged and rethrown, so parse rolls back the received data.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            throw new SQLException(ex.getMessage(), ex);
        } finally {
            // Both statements are closed on every path, including the early null returns.
            Conexao.fecharStatement(st, st2);
        }
        return "";
    }

}
