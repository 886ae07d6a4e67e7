/*
 * Turns a urinalysis printout received as serial text into stored exam results for the sample
 * named on the printout. Incoming text is buffered until getMsgFinal finds a complete final "L: "
 * line. That chunk is cut off the buffer and queued with addListaRecebimento and
 * restartThreadRecebimento. parse splits a queued message into lines, and parseResults reads field
 * codes and values into the shared urina map. parseResults then resolves the sample and exam and
 * passes urina to atualizarDadosExame; parse is synchronized because urina is rebuilt on every
 * call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uriview;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.urocheck200.InterfaceListener
{

    /**
     * Receive buffer used only by dataChanged(String) and removeInputString; text after a cut-off
     * message stays here for the next call.
     */
    String inputString = "";

    @Override
    public void dataChanged()
    {
        try
        {
            // This variant reads the port's own accumulated text, so an incomplete frame stays in
            // the port buffer while the receive wait is re-armed.
            String message = getPortaCOM().getInputString();
            String endMsg = getMsgFinal(message);
            if (Funcoes.textoVazio(endMsg))
            {
                aguardarProximoFrame();
                return;
            }
            System.out.println("endMsg " + endMsg);
            // Cuts everything up to and including the final line out of the port buffer; an empty
            // result sends control to the isRX check instead of queuing anything.
            message = getPortaCOM().removeInputString(endMsg);
            if (!message.equals("")) {
                addListaRecebimento(message);
                restartThreadRecebimento();
            } else if (isRX()) {
                aguardarProximoFrame();
            }
        }
        catch (Exception ex)
        {
            // Failures are logged and shown for 5000 ms, and a SQLException thrown by
            // Conexao.anulaSQL here is ignored.
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
            try
            {
                Conexao.anulaSQL();
            }
            catch (SQLException e)
            {
            }
        }
    }

    /**
     * Field code to result value for the message being parsed; parse clears it, parseResults fills
     * it and hands it to atualizarDadosExame.
     */
    Map<String, Object> urina = new HashMap<String, Object>();
    /**
     * Keys that parseResults may store in urina, holding both spellings such as SNG/SAN and pH/p.H
     * plus the _CRUZ keys; any other code is dropped.
     */
    List<String> campos = new ArrayList<String>();

    public InterfaceListener() {
        campos.add("SAN");
        campos.add("BIL");
        campos.add("URO");
        campos.add("CET");
        campos.add("PRO");
        campos.add("NIT");
        campos.add("GLI");
        campos.add("p.H");
        campos.add("DEN");
        campos.add("LEU");
        campos.add("VTC");
        campos.add("COL");
        campos.add("ASP");
        campos.add("UBG");
        campos.add("ERY");
        campos.add("pH");
        campos.add("VC");
        campos.add("GRA");
        campos.add("URI");
        campos.add("SNG");
        campos.add("SAN_CRUZ");
        campos.add("BIL_CRUZ");
        campos.add("KET_CRUZ");
        campos.add("PRO_CRUZ");
        campos.add("GLI_CRUZ");
        campos.add("LEU_CRUZ");
        campos.add("URO_CRUZ");

    }

    public void dataChanged(String message)
    {
        try
        {
            // Appending first lets a frame that arrives split over several calls be rebuilt before
            // the final line is searched for.
            inputString = inputString + message;
            String endMsg = getMsgFinal(inputString);
            if (Funcoes.textoVazio(endMsg))
            {
                aguardarProximoFrame();
                return;
            }
            System.out.println("endMsg "+endMsg);
            message = removeInputString(endMsg);
            if (!message.equals(""))
            {
                addListaRecebimento(message);
                restartThreadRecebimento();
            }
            else if (isRX())
                aguardarProximoFrame();
        }
        catch (Exception ex)
        {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
            try
            {
                Conexao.anulaSQL();
            }
            catch (SQLException e)
            {
            }
        }
    }

    /**
     * Removes the buffer through the first occurrence of the delimiter and returns that head, e.g.
     * buffer "abcXY" with delimiter "X" returns "abcX" and leaves "Y"; returns "" and keeps the
     * buffer when the delimiter is absent.
     */
    private String removeInputString(String delimitador)
    {
        if (inputString.indexOf(delimitador) >= 0)
        {
            int delsize = delimitador.length();
            String head = inputString.substring(0, inputString.indexOf(delimitador) + delsize);
            inputString = inputString.substring(inputString.indexOf(delimitador) + delsize);
            return head;
        }
        return "";
    }

    // Returns the final "L: " line (up to "\n\r") once it is complete, otherwise null
    private String getMsgFinal(String msg)
    {
         int indexStart = msg.indexOf("L: ");
         int indexEnd = -1;
         // A "L: " at position 0 is not accepted, because indexStart must be greater than 0.
         if (indexStart > 0)
         {
             // With "\n\r" found 80 characters after indexStart 10, indexEnd is 10 + 80 + 2 = 92;
             // when it is missing, indexOf gives -1 and indexEnd becomes indexStart + 1, so only
             // "L" is cut and the length test rejects it.
             indexEnd = msg.substring(indexStart).indexOf(String.valueOf('\n') + String.valueOf('\r')) + 2 + indexStart;

         }
         if (indexStart > 0 && indexEnd > indexStart)
         {
             String msgEnd = msg.substring(indexStart, indexEnd);
             // The final line counts as complete only if it is at least 76 characters long,
             // terminator included.
             if (msgEnd.length() >= 76)
             {
                 return msgEnd;
             }
         }

         return null;
    }

    /**
     * Re-arms the receive wait with setRX(5000) and shows a status message for 10000 ms; both
     * dataChanged variants use it when no complete frame is present.
     */
    private void aguardarProximoFrame() throws Exception
    {
        setRX(5000);
        fireMensagemEnviada("Recebendo dados...", 0, 10000);
    }

    @Override
    protected String parseResults(ArrayList<String> fields) throws SQLException
    {
        // The statements are opened outside the try, so a failure here reaches parse as a
        // SQLException; once inside the try, finally closes both.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try
        {

            // Total length of a sample code: filial digits, then requisition digits, then tube
            // digits.
            int digitosTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
            String requisicao = "";
            int INDEX_COPIA = 5;
            boolean id = false;
            boolean numeric = false;
            ArrayList<String> numbers = new ArrayList<String>();
            for (String s : fields)
            {
                // A line counts as numeric when every space-separated token is empty or numeric.
                String[] lines = s.trim().split(" ");
                for (String str : lines)
                {
                    numeric = true;
                    if (!Funcoes.textoVazio(str) && !Funcoes.isNumeric(str))
                    {
                        numeric = false;
                        break;
                    }
                }

                // An "Operador:" line starts a block whose following non-empty lines are collected
                // as candidate ids.
                if (s.startsWith("Operador:"))
                {
                    id = true;
                    continue;
                }
                if (Funcoes.textoVazio(s))
                {
                    continue;
                }
                // The condition reduces to id || numeric: after "Operador:" every non-empty line
                // is collected until numbers holds 4, and a numeric line is collected at any time.
                if (id || (numeric && !id))
                {
                    numbers.add(s);
                    if (numbers.size() == 4)
                    {
                        id = false;
                    }
                    continue;
                }
                // Separators of 69 dashes, header and footer lines, and lines shorter than 16
                // characters carry no result and are skipped before column slicing.
                if (s.equals(StringUtil.repeteCaractere('-', 69)))
                {
                    continue;
                }
                if (s.contains("Impressao Via Serial"))
                {
                    continue;
                }
                if (s.startsWith("Res:"))
                {
                    continue;
                }
                if (s.startsWith("R:"))
                {
                    continue;
                }
                if (s.startsWith("G:"))
                {
                    continue;
                }
                if (s.length() < 16)
                {
                    continue;
                }

                if (s.startsWith("B:"))
                {
                    continue;
                }
                if (s.startsWith("T:"))
                {
                    continue;
                }
                if (s.startsWith("RELATIVO"))
                {
                    continue;
                }
                if (s.startsWith("COMPENSADO"))
                {
                    continue;
                }
                // The sample code is the first candidate whose getId value is numeric; once found,
                // later lines do not replace it.
                if (Funcoes.textoVazio(requisicao))
                {
                    String temp = "";
                    for (int i = 0; i < numbers.size(); i++)
                    {
                        String idTemp = getId(numbers.get(i));
                        if (Funcoes.isNumeric(idTemp))
                        {
                            requisicao = idTemp;
                            break;
                        }
                    }
                }

                //NIT+++                                                                                Vermelho 550 ul
                //GLI+++                                  30                                  Vermelho 550 ul
                //DEN+                       1,015                                   Vermelho 550 ul
                //URO- -                      0.2E.U.E.U. / mol/L                                  Vermelho 550 ul

                String campoCruz = "";
                // Result lines are read by column: characters 0–4 hold the field code and the
                // value starts at column 11.
                String campo = s.substring(0, 5).trim();
                String cruz = "";
                String resultado = s.substring(11).trim();
                // Unless the value is POSITIVO or contains NEG, its last character is dropped; if
                // that leaves nothing, the text from column 16 is used.
                if (!resultado.equalsIgnoreCase("POSITIVO") && !resultado.contains("NEG"))
                {
                    resultado = s.substring(11, s.length() - 1).trim();
                }
                if (Funcoes.textoVazio(resultado))
                    resultado = s.substring(16).trim();
                String campoTraduzido = campo;
                if (campo.equals("SNG"))
                    campoTraduzido = "SAN";
                else if (campo.equals("pH"))
                    campoTraduzido = "p.H";

                // When letters or slashes are present, they are stripped except from POSITIVO,
                // e.g. "30 mg/dL" becomes "30 "; anything containing NEG is stored as just "NEG".
                String tmp = resultado.replaceAll("[a-zA-Z/]", "");
                if ((tmp.trim().length() != resultado.trim().length() && !resultado.equalsIgnoreCase("POSITIVO")) || (resultado.contains("NEG")))
                {
                    if (resultado.contains("NEG"))
                        resultado = "NEG";
                    else
                        resultado = tmp;
                }
                // Counts the run of '+' starting at the first plus, which must not be in column 0;
                // three pluses give cruz "+++" under the translated code plus "_CRUZ".
                if (s.indexOf("+") > 0)
                {
                    int x = 0;
                    for (int i = s.indexOf("+"); i < s.length(); i++)
                    {
                        if (s.charAt(i) == '+')
                            x++;
                        else
                            break;
                    }
                    if (x > 0)
                    {
                        cruz = StringUtil.repeteCaractere('+', x);
                        campoCruz = campoTraduzido + "_CRUZ";

                    }
                }
                if (!Funcoes.textoVazio(campoTraduzido) && !Funcoes.textoVazio(resultado) && campos.indexOf(campoTraduzido) >= 0)
                {
                    if (Funcoes.isNumeric(resultado.trim()))
                    {
                        // If Funcoes.isNumeric accepts the trimmed value, its first dot becomes a
                        // comma, so 1.015 is stored as 1,015.
                        resultado = resultado.replaceFirst("\\.", ",");
                    }
                    urina.put(campoTraduzido, resultado);
                }
                if (!Funcoes.textoVazio(campoCruz) && !Funcoes.textoVazio(cruz) && campos.indexOf(campoCruz) >= 0)
                {
                    urina.put(campoCruz, cruz);
                }

            }


            // Returning null tells parse to report nothing and skip Conexao.arquivaSQL.
            if (Funcoes.textoVazio(requisicao) || !Funcoes.isNumeric(requisicao))
            {
                fireExcecaoEncontrada(String.format("Código da requisição não localizado nos dados recebidos %s. ", requisicao));
                return null;
            }


            //Formata requisição
            requisicao = StringUtil.preencheString(requisicao.trim(), digitosTubo, '0', 1);
            // Split by position: with 2 filial, 6 requisition and 2 tube digits, "0112345601"
            // gives fil "01", req "123456" and rec "01".
            fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
            rec_codigo = requisicao.substring(requisicao.length() - ParametrosGerais.getDigitosTuboTubo());
            req_codigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), requisicao.length() - ParametrosGerais.getDigitosTuboTubo());
            // A part made only of zeros means the code did not match the label layout, so the
            // sample is rejected.
            if (fil_codigo.equals(StringUtil.preencheString("", ParametrosGerais.getDigitosTuboFilial(), '0', 1)) || req_codigo.equals(StringUtil.preencheString("", ParametrosGerais.getDigitosTuboRequisicao(), '0', 1))
                    || rec_codigo.equals(StringUtil.preencheString("", ParametrosGerais.getDigitosTuboTubo(), '0', 1)))
            {
                fireExcecaoEncontrada("Código da requisição inválida pois está diferente do padrão de etiquetas utilizado ");
                return null;
            }
            // Both lookups use the exam group "URI"; a null from either stops the import with a
            // message naming the sample.
            int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, "URI");
            if (int_codigo == null)
            {
                fireExcecaoEncontrada(String.format("Código da interface não localizada ou amostra não interfaceada %s %s %s", fil_codigo, req_codigo, rec_codigo));
                return null;
            }
            ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, "URI");
            if (exame == null)
            {
                fireExcecaoEncontrada(String.format("Nenhum exame localizado nos dados recebidos %s %s %s", fil_codigo, req_codigo, rec_codigo));
                return null;
            }
            String exa_codigo = exame.getNomeExame();
            String mco_codigo = exame.getCodigoMaterial();

            // Writes every value collected in urina for this sample's exam and material.
            atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, urina);
        }
        catch (Exception ex)
        {
            // Returns a message starting with "Erro", which parse passes on without
            // Conexao.arquivaSQL; a SQLException from Conexao.anulaSQL here propagates to parse.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            Conexao.anulaSQL();
            return "Erro ao inserir resultados recebidos ao banco de dados";
        }
        finally
        {
            Conexao.fecharStatement(st, st2);
        }

        // An empty string marks success; parse then archives and refreshes.
        return "";
    }

    @Override
    public synchronized String parse(String message)
    {
        String retorno = null;
        ArrayList<String> fields = new ArrayList<String>();
        // The character class splits on every CR and LF alone, so CRLF or LFCR pairs yield empty
        // pieces, which are dropped below.
        String[] x = message.split("[" + String.valueOf('\n') + String.valueOf('\r') + "" + String.valueOf('\r') + String.valueOf('\n') + "]");
        for (String line : x)
        {
            if (!Funcoes.textoVazio(line))
                fields.add(line);
        }
        // Cleared before parsing so values from the previous message cannot leak into this sample.
        urina.clear();
        if (fields != null && !fields.isEmpty())
        {
            try
            {
                retorno = parseResults(fields);
                // Lookup failures were already reported by parseResults, so an empty string is
                // returned.
                if (retorno == null)
                    return "";
                if (retorno.startsWith("Erro"))
                {
                    return retorno;
                }
                // Only a full success calls Conexao.arquivaSQL and schedules a refresh 2000 ms
                // later.
                Conexao.arquivaSQL();
                RefreshTimer.waitAndRefresh(this, 2000);
                return retorno;
            }
            catch (SQLException ex)
            {
                // Reached when opening a statement or Conexao.anulaSQL inside parseResults fails;
                // another anulaSQL is attempted and its own failure gets a separate message.
                ErrorLogger.mostraMensagem(null, "Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage(), ex.getStackTrace());
                try
                {
                    Conexao.anulaSQL();
                    return "Erro ao inserir resultados recebidos ao banco de dados";
                }
                catch (SQLException e)
                {
                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                    return "Erro ao anular os dados recebidos";
                }
            }
        }
        // Reached only when the message held no non-empty line.
        return "Erro ao realizar parse dos dados recebidos";
    }

}
