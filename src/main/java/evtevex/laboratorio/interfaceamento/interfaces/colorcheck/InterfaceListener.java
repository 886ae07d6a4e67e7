/*
 * Parses one result message from the equipment into a map of field codes to values and stores it
 * against the matching request exam. parseResults drops the message header, reads each
 * fixed-column line, translates the equipment's code, keeps a raw copy and a comma-decimal copy of
 * each value, and takes the request number from the ID line. The request number is split by
 * ParametrosGerais digit counts into the inherited fil_codigo, req_codigo and rec_codigo fields.
 * getIntCodigo, getReqExameLIS and atualizarDadosExame then use these fields in that order. Two
 * statements are opened first and closed in finally on every exit.
 */
package evtevex.laboratorio.interfaceamento.interfaces.colorcheck;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.uricheck.InterfaceListener {

    @Override
    public String parseResults(ArrayList<String> fields) throws SQLException {
        // Both statements are passed to atualizarDadosExame, and the finally block closes them
        // whatever the outcome.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {
            String requisicao = "";

            // descarta os quatro primeiros campos da mensagem
            fields.remove(0);
            // Each remove(0) shifts the list, so four calls drop the original indexes 0 to 3; a
            // list with fewer than four entries throws, which the catch turns into an empty
            // return.
            fields.remove(0);
            fields.remove(0);
            fields.remove(0);

            int INDEX_COPIA = 7;

            // Holds one entry per key, so a later line with the same key overwrites an earlier
            // one.
            Map<String, Object> urina = new HashMap<String, Object>();

            for (String s : fields) {
                // Blank lines and lines starting with "(SN" or "OP(" carry no result and are
                // skipped.
                if (!Funcoes.textoVazio(s) && !s.startsWith("(SN") && !s.startsWith("OP(")) {
                    if (s.startsWith("ID(")) {
                        // The request code is the trimmed text between "ID(" and the first ")",
                        // e.g. "ID( 0100012345 )" gives "0100012345"; if several ID lines arrive
                        // the last one wins, and a missing ")" makes substring throw.
                        requisicao = s.substring(3, s.indexOf(")")).trim();
                        continue;
                    }

                    // Fixed columns hold the code in 0 to 6 and the result in 14 to 17, so a line
                    // shorter than 18 characters throws StringIndexOutOfBoundsException and ends
                    // parsing through the catch.
                    String campo = s.substring(0, 7).trim();
                    String resultado = s.substring(14, 18).trim();

                    if (Funcoes.textoVazio(resultado)) //caso resultado seja vazio, tentar pegar nas proximas colunas
                    {
                        resultado = s.substring(18).trim();
                    }

                    String campoTraduzido = campo;

                    if ((campo.equals("SAN") || campo.equals("LEU")) && Funcoes.textoVazio(resultado)) {
                        resultado = s.substring(14, 17).trim();
                    }
                    // GRA takes its result from columns 17 to 21, replacing what the shared
                    // columns gave, and shares the DEN key with S.G.
                    if (campo.equals("GRA")) {
                        campoTraduzido = "DEN";
                        resultado = s.substring(17, 22).trim();
                    }
                    if (campo.equals("URI")) {
                        campoTraduzido = "URO";
                    }

                    // Codes absent from this chain keep their current value, e.g. SAN stays SAN
                    // and URI stays URO, so an unknown code is stored under its own name.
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
                    } else if (campo.equals("UBG")) {
                        campoTraduzido = "UBG";
                    }

                    // remove letras do resultado, exceto quando for "NEG"
                    String tmp = resultado.replaceAll("[a-zA-Z]", "");
                    // Letters are dropped only when some were present, e.g. "70mg" becomes "70"
                    // while "1.020" is unchanged and "NEG" is kept whole; any other wholly
                    // alphabetic value becomes empty.
                    if (tmp.trim().length() != resultado.trim().length() && !resultado.trim().equalsIgnoreCase("NEG")) {
                        resultado = tmp;
                    }

                    // Each code in this chain also gets a key ending in 2 with '.' turned into
                    // ',', e.g. S.G "1.020" is stored as SG2 "1,020" and DEN "1.020"; codes
                    // outside the chain get only the plain entry.
                    if (campoTraduzido.equals("URO")) {
                        urina.put("URO2", resultado.replace('.', ','));
                    } else if (campoTraduzido.equals("SAN")) {
                        urina.put("BLD2", resultado.replace('.', ','));
                    } else if (campoTraduzido.equals("BIL")) {
                        urina.put("BIL2", resultado.replace('.', ','));
                    } else if (campoTraduzido.equals("CET")) {
                        urina.put("KET2", resultado.replace('.', ','));
                    } else if (campoTraduzido.equals("PRO")) {
                        urina.put("PRO2", resultado.replace('.', ','));
                    } else if (campoTraduzido.equals("NIT")) {
                        urina.put("NIT2", resultado.replace('.', ','));
                    } else if (campoTraduzido.equals("GLI")) {
                        urina.put("GLU2", resultado.replace('.', ','));
                    } else if (campoTraduzido.equals("p.H")) {
                        urina.put("PH2", resultado.replace('.', ','));
                    } else if (campoTraduzido.equals("DEN")) {
                        urina.put("SG2", resultado.replace('.', ','));
                    } else if (campoTraduzido.equals("LEU")) {
                        urina.put("LEU2", resultado.replace('.', ','));
                    } else if (campoTraduzido.equals("VTC")) {
                        urina.put("VTC2", resultado.replace('.', ','));
                    } else if (campoTraduzido.equals("VC")) {
                        urina.put("VC2", resultado.replace('.', ','));
                    }
                    urina.put(campoTraduzido, resultado);
                }
            }

            // A request code must be present and numeric; otherwise the exception event is fired
            // and null is returned.
            if (!Funcoes.textoVazio(requisicao) && Funcoes.isNumeric(requisicao)) {
                // The code is filled with '0' to the total tube length and split by the configured
                // digit counts: with 2 + 6 + 2 digits, "0100012345" gives fil_codigo "01",
                // req_codigo "000123" and rec_codigo "45".
                requisicao = StringUtil.preencheString(requisicao.trim(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo(), '0', 1);
                fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
                rec_codigo = requisicao.substring(requisicao.length() - ParametrosGerais.getDigitosTuboTubo());
                req_codigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), requisicao.length() - ParametrosGerais.getDigitosTuboTubo());

                //coletar dados do exame
                int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, "URI");
                // int_codigo is fetched first because this lookup needs it along with the decoded
                // codes.
                ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, "URI");
                if (exame == null) {
                    fireExcecaoEncontrada(String.format("Nenhum exame localizado nos dados recebidos %s %s %s", fil_codigo, req_codigo, rec_codigo));
                    return null;
                }
                String exa_codigo = exame.getNomeExame();
                String mco_codigo = exame.getCodigoMaterial();

                // Passes the whole result map and both open statements on for storage.
                atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, urina);
            } else {
                fireExcecaoEncontrada("Código da requisição não localizado nos dados recebidos");
                return null;
            }

        } catch (Exception ex) {
            // Any failure, including the substring and list errors above, is shown through
            // ErrorLogger, and the method then returns an empty string rather than null.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            return "";
        } finally {
            Conexao.fecharStatement(st, st2);
        }
        return "";
    }
}
