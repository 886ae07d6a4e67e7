/*
 * Connects a laboratory analyzer to the database through the selectra2 listener it extends. It
 * builds sample order messages that mark the requested tests in two 32-slot bitmaps. It also turns
 * the analyzer's result, extended-result, result-answer and reagent-answer field lists into result
 * updates and exception events. The two slot lists are the shared state between the two sides.
 * parseReagentAnswer fills them, and enviarRequisicao refuses to send an order until both hold
 * exactly 32 codes. Each result parser checks the sample code, splits it into filial, requisição
 * and tubo parts using the configured digit counts, and reports flags as events. It then writes
 * each result with atualizarResultadoExame and finishes the database work with Conexao.arquivaSQL.
 */
package evtevex.laboratorio.interfaceamento.interfaces.selectraxl;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.SwingUtilities;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.selectra2.InterfaceListener
{

    /**
     * Test codes of the left and right reagent positions, uppercased, in slot order. They are
     * written only by parseReagentAnswer and read by enviarRequisicao, where a code's list index
     * becomes its bit position in the order message. Both lists are expected to hold 32 entries
     * each.
     */
    ArrayList<String> testesEsquerda = new ArrayList<String>();
    ArrayList<String> testesDireita = new ArrayList<String>();

    
    public InterfaceListener()
    {
        super(false);
    }

    /**
     * Handles three actions. "C" requests deletion, "R" requests a result, and any other value
     * builds and writes an order. The order path needs the reagent slot lists to be filled
     * already. It returns a status text for the caller, an error text when no requested test can
     * be placed, or null when the slot lists are not ready or any exception occurs.
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao)
    {
        try
        {
            getPortaCOM().clearInputString();

            setTX(6000);

            ExameMaterial[] exa_lista;
            
            // Verifica o tipo de acao a ser tomada
            if (acao.equals("C"))
            {
                // The deletion and result requests receive the codes as given. Only the order path
                // below formats them to the configured widths.
                requestSampleDeletion(fil_codigo, req_codigo, exames, mco_codigo, rec_codigo);
                
                // Mensagem de retorno
                return "Requisição de cancelamento/exclusão enviada ao equipamento";
            }
            else if (acao.equals("R"))
            {
                requestSampleResult(fil_codigo, req_codigo, rec_codigo);
                
                // Mensagem de retorno
                return "Requisição de resultado enviada ao equipamento";
            }
            else
            {
                // Formata o Código Interno.
                fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
                // codigo is the sample identifier sent to the analyzer: filial, requisição and
                // tubo concatenated after each is formatted by preencheZero to its configured
                // digit count. The result parsers take this same layout apart again using the same
                // three widths.
                req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
                StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
                rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
                codigo.append(rec_codigo);


                 // Cria array de exame-material a partir dos exames
                String[] temp = exames.split(" ", 0);
                exa_lista = new ExameMaterial[temp.length];
                int i = -1;
                for (String t : temp)
                {
                    i++;
                    // new Integer(mco_codigo) throws NumberFormatException for a non-numeric
                    // material code, which the outer catch turns into a null return.
                    exa_lista[i] = new ExameMaterial(t, new Integer(mco_codigo));
                }
                exa_lista = ExamesUtil.anexarCodigoMaterial(temp, mco_codigo);
                
                // Variáveis auxiliares
                String req_data = data;
                String req_hora = hora;
                String short_name = StringUtil.removerAcentos(pac_nome);
                // The name loses its accents and is cut to 20 characters. A 25-character name
                // keeps only its first 20.
                if (short_name.length() > 20)
                {
                    short_name = short_name.substring(0, 20);
                }

                // Pedir reagentes
                if (!Funcoes.textoVazio(configuracao.getSolicitarReagentesEnvio())
                    && configuracao.getSolicitarReagentesEnvio().equalsIgnoreCase("1"))
                {
                  requestReagentInstallation();
                  setRX(2000);
                    // The one-second pause happens in either case. On the event dispatch thread it
                    // sleeps there directly. From any other thread, invokeAndWait runs the sleep
                    // on the event dispatch thread and blocks the caller until it ends.
                    if (SwingUtilities.isEventDispatchThread())
                    {
                        try
                        {
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // invokeAndWait can throw InterruptedException or
                        // InvocationTargetException, and the method-wide catch handles both by
                        // logging and returning null.
                        SwingUtilities.invokeAndWait(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    Thread.sleep(1000);
                                }
                                catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
                // parseReagentAnswer adds exactly 32 codes per side when the reagent reply is
                // complete. Any other size means the lists are empty or partly filled. In that
                // case the reagents are requested again and no order is written, so the caller
                // gets null and must send the order again later.
                if (testesEsquerda == null
                    || testesEsquerda.size() != 32 || testesDireita == null
                    || testesDireita.size() != 32)
                {
                    requestReagentInstallation();
                  setRX(2000);
                    return null;
                }
                
                // Finalmente monta mensagem
               
                // Alguns parâmetros padrões da mensagem.
                ArrayList<String> listaEsquerda = new ArrayList<String>();
                ArrayList<String> listaDireita = new ArrayList<String>();
                // Each side starts as 32 "0" flags. A test sets a "1" at the index its alternative
                // code has in the matching slot list.
                for (i = 0; i < 32; i++)
                {
                    listaEsquerda.add("0");
                    listaDireita.add("0");
                }
                
                // examesEnviados holds the requested (parent) exams that got at least one slot.
                // examesNaoEnviados holds child exams whose slots were cleared because a sibling
                // could not be placed.
                HashSet<ExameMaterial> examesEnviados = new HashSet();
                HashSet<ExameMaterial> examesNaoEnviados = new HashSet();
               
                for (ExameMaterial exame : exa_lista)
                {
                    
                    ExameMaterial[] exas = null;
                    // A split exam is replaced by its child exams from BDUtil, and each child
                    // needs its own slot. Any other exam is checked as itself.
                    if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exame.getString(), mco_codigo))
                    {
                        exas = BDUtil.getExamesFilhos(fil_codigo, int_codigo, exame.getString(), mco_codigo);
                    }
                    else
                    {
                        // Integer.parseInt throws for a non-numeric mco_codigo, and the outer
                        // catch returns null.
                        exas = new ExameMaterial[] {new ExameMaterial(exame.getString(), Integer.parseInt(mco_codigo))};
                    }
                    
                    // flag que indicará se todos os exames e seus filhos estão cadastrados
                    boolean todos = true;
                    
                    for (ExameMaterial exa : exas)
                    {
                        // The analyzer knows tests only by this alternative code. A code that is
                        // null, or that sits in neither slot list, means this child cannot be
                        // ordered.
                        String exa_alternativo = BDUtil.getExmCodigoAlternativo(fil_codigo, exa.getNomeExame(), mco_codigo, int_codigo);

                        // contains compares exactly, and the slot lists hold uppercased codes, so
                        // only an alternative code equal to one of those strings is placed.
                        if (exa_alternativo == null || (!testesEsquerda.contains(exa_alternativo) && !testesDireita.contains(exa_alternativo)))
                        {
                            todos = false;
                            // With the ignore setting "0", one unplaceable test aborts the whole
                            // order before anything is written. Any other value lets the loop go
                            // on and leaves that test out.
                            if ("0".equalsIgnoreCase(configuracao.getIgnorarExameSemReagente()))
                            {
                                fireExcecaoEncontrada(req_codigo + " - Exame " + exame.getString() + " requisitado, mas seu código alternativo não está configurado no Evtevex");
                                return "Erro: exame pode não estar cadastrado no Evtevex";
                            }
                        } else if (testesEsquerda.contains(exa_alternativo)) {
                            int index = testesEsquerda.indexOf(exa_alternativo);
                            listaEsquerda.set(index, "1");
                            examesEnviados.add(exame);
                        }
                        else if (testesDireita.contains(exa_alternativo))
                        {
                            int index = testesDireita.indexOf(exa_alternativo);
                            listaDireita.set(index, "1");
                            examesEnviados.add(exame);
                        }
                    } // for (ExameMaterial exa : exas)
                    
                    // When any child of this exam was flagged without an alternative code or reagent, the
                    // slots already marked for its other children are reset to "0" and the exam
                    // leaves the sent set, so a split exam goes out whole or not at all.
                    if (!todos)
                    {
                        for (ExameMaterial exa : exas)
                        {
                            String exa_alternativo = BDUtil.getExmCodigoAlternativo(fil_codigo, exa.getNomeExame(), mco_codigo, int_codigo);
                            // Children without an alternative code were never marked, so there is
                            // no slot to clear for them.
                            if (exa_alternativo == null) continue;

                            if (testesEsquerda.contains(exa_alternativo))
                            {
                                int index = testesEsquerda.indexOf(exa_alternativo);
                                listaEsquerda.set(index, "0");
                                // The child, not the parent, goes into examesNaoEnviados, and only
                                // children that had a slot are added there.
                                examesNaoEnviados.add(exa);
                                examesEnviados.remove(exame);
                            }
                            else if (testesDireita.contains(exa_alternativo))
                            {
                                int index = testesDireita.indexOf(exa_alternativo);
                                listaDireita.set(index, "0");
                                examesNaoEnviados.add(exa);
                                examesEnviados.remove(exame);
                            }
                        } // for (ExameMaterial exa : exas)
                    }
                    
                }

                // If every slot is still "0", no requested test could be placed, and nothing is
                // written to the port.
                if (listaEsquerda.indexOf("1") < 0 && listaDireita.indexOf("1") < 0)
                {
                    return "Erro: exame(s) não cadastrado(s)";
                }

                // Names of the placed exams joined by spaces. The trailing space is removed by
                // trim when building ultimo_enviado.
                StringBuilder exaEnviados = new StringBuilder();
                for (ExameMaterial e : examesEnviados)
                {
                    exaEnviados.append(e.getNomeExame()).append(" ");
                }

                // ultimo_enviado and ultimo_enviado_acao are inherited state describing this
                // order. They are set before the port write, so they are updated even if the write
                // then throws.
                ultimo_enviado = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo, rec_codigo, pac_nome, pac_idade, pac_sexo, req_data, req_hora, exaEnviados.toString().trim());
                ultimo_enviado_acao = acao;

                // para log de problemas com pedidos de exames
                if (!examesNaoEnviados.isEmpty() && "1".equalsIgnoreCase(configuracao.getIgnorarExameSemReagente()))
                {
                    equipamento.addLinhaErro(codigo.toString(), examesNaoEnviados.toString().trim());
                }

                // Each list becomes a 32-character string of flags. A test in left slot index 2
                // alone gives "00100000000000000000000000000000".
                StringBuilder lista_exames_esquerda = new StringBuilder();
                StringBuilder lista_exames_direita = new StringBuilder();

                for (String exame : listaEsquerda)
                {
                    lista_exames_esquerda.append(exame);
                }

                for (String exame : listaDireita)
                {
                    lista_exames_direita.append(exame);
                }

                // Field order inside the braces: Q; sample code; N; short name; empty field; sex;
                // empty field; left bitmap; right bitmap; followed by a closing ";" and "}".
                // getMsgStart and getMsgEnd wrap the whole message.
                StringBuilder message = new StringBuilder(getMsgStart());
                message.append("{");
                message.append('Q');
                message.append(";");
                message.append(codigo);
                message.append(";");
                message.append('N');
                message.append(";");
                message.append(short_name);
                message.append(";");
                message.append("");
                message.append(";");
                message.append(pac_sexo);
                message.append(";");
                message.append(""); // Praticamente ignorado.
                message.append(";");
                message.append(lista_exames_esquerda.toString());
                message.append(";");
                message.append(lista_exames_direita.toString());
                message.append(";");
                message.append("}");
                message.append(getMsgEnd());

                // The order is written only after every check above has passed.
                getPortaCOM().write(message.toString());

                return "Enviando " + pac_nome + " para o equipamento";
            }
        }
        catch (Exception ex)
        {
            // Any failure, including a port write error, is shown through ErrorLogger and reported
            // to the caller as null.
            ErrorLogger.mostraMensagem(null, ex.toString() + '\n' + ex.getMessage(), ex.getStackTrace());
            return null;
        }
    }

    /**
     * Turns each character of the trimmed flag field into a description and raises one exception
     * event per recognized character, prefixed "req(exam) - ". With flags "RE" for request 123 and
     * exam ABC, two events go out: "123(ABC) - Reagente insuficiente" and "123(ABC) - Resultado
     * próximo ao valor-limite". Matching is case-sensitive, so 'A' and 'a', or 'O' and 'o', have
     * different meanings.
     */
    @Override
    protected void parseFlagsExcecoes(String req_codigo, String exa_codigo, String flags)
    {
        StringBuilder prefixo = new StringBuilder(req_codigo).append("(").append(exa_codigo).append(") - ");
        for (char c : flags.trim().toCharArray())
        {
            String flag = null;
            switch (c)
            {
                // trim removes only leading and trailing spaces. Spaces inside the field reach
                // this case and are skipped.
                case ' ':
                    break;

                case 'A':
                    flag = "Violação do limite de calibração";
                    break;

                case 'a':
                    flag = "Violação do limite de absorção do reagente";
                    break;

                case 'C':
                    flag = "Violação do limite de controle";
                    break;

                case 'D':
                    flag = "Erro de desvio de absorção de reagente";
                    break;

                case 'E':
                    flag = "Resultado próximo ao valor-limite";
                    break;

                case 'F':
                    flag = "Teste não executado devido a opção desabilitada";
                    break;

                case 'G':
                    flag = "Erro de hardware";
                    break;

                case 'M':
                    flag = "Violação do limite de absorção";
                    break;

                case 'N':
                    flag = "Violação do limite de referência";
                    break;

                case 'R':
                    flag = "Reagente insuficiente";
                    break;

                case 'W':
                    flag = "Violação de Westgard";
                    break;

                case 'X':
                    flag = "Erro de limite de concentração";
                    break;

                case 'I':
                    flag = "Erro da unidade ISE";
                    break;

                case 'T':
                    flag = "Erro de temperatura de cubeta/ISE";
                    break;

                case 'L':
                    flag = "Erro de lâmpada/eletrodo ISE não calibrado";
                    break;

                case 'O':
                    flag = "Valor/eletrodo ISE acima do esperado";
                    break;

                case 'U':
                    flag = "Valor/eletrodo ISE abaixo do esperado";
                    break;

                case 'o':
                    flag = "Referência de contador/elotrodo ISE acima do esperado";
                    break;

                case 'u':
                    flag = "Referência de contador/elotrodo ISE abaixo do esperado";
                    break;

                case 'r':
                    flag = "Repetição";
                    break;

                case '*':
                    flag = "Erro alinear";
                    break;

                case '#':
                    flag = "Amostra insuficiente";
                    break;

                case 'P':
                    flag = "Erro de prozone";
                    break;

                // Unknown characters produce no event, so new flag letters are silently ignored
                // until a case is added.
                default:
                    break;
            }

            if (flag != null)
            {
                // A repeated character raises the same event again.
                fireExcecaoEncontrada(prefixo.toString().concat(flag));
            }
        }
    }

    /**
     * Same scheme as parseFlagsExcecoes, applied to the limit-flag field with its own letter set.
     * The result parsers call it right after the main flags for every test.
     */
    protected void parseFlagsExcecoesLimite(String req_codigo, String exa_codigo, String flags)
    {
        StringBuilder prefixo = new StringBuilder(req_codigo).append("(").append(exa_codigo).append(") - ");
        for (char c : flags.trim().toCharArray())
        {
            String flag = null;
            switch (c)
            {
                case '-':
                    flag = "Reference low error";
                    break;
                case '+':
                    flag = "Reference high error";
                    break;
                case 'y':
                    flag = "Reference panic low error";
                    break;
                case 'Y':
                    flag = "Reference panic hight error";
                    break;
                case 'B':
                    flag = "Barcode not matching";
                    break;
                case 'b':
                    flag = "Barcode not scanned";
                    break;
                case 'm':
                    flag = "Absorbance low limit error";
                    break;
                case 'k':
                    flag = "Calibration out of low range";
                    break;
                case 'K':
                    flag = "Calibration out of high range";
                    break;
                case 'v':
                    flag = "Cutoff negative";
                    break;
                case 'V':
                    flag = "Cutoff positve";
                    break;
                case 'h':
                    flag = "Calculation result condition not satisfied";
                    break;
                case 'H':
                    flag = "Calculation result division by zero";
                    break;
                case 'Z':
                    flag = "Dup-diff error";
                    break;

                default:
                    break;
            }

            if (flag != null)
            {
                fireExcecaoEncontrada(prefixo.toString().concat(flag));
            }
        }
    }

    /**
     * Parses a short result record. It drops two leading fields and returns null for C, S and B
     * record types. It then validates and splits the sample code and reads TestCount test blocks,
     * writing each result. On success it returns null; on an error it returns an error text.
     */
    @Override
    protected String parseShortResult(ArrayList<String> campos)
    {
        String req_codigo, rec_codigo, fil_codigo, emi_alternativo, ers_resultado, flags, tipo_result, int_codigo, limitFlags;

        int num_testes;
        String retorno = null;
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try
        {
            // The first field is discarded unread. Every later field is taken from the head of the
            // list, so the removal order must match the record layout exactly.
            campos.remove(0).trim();

            // An empty type field makes charAt(0) throw, and the generic catch turns that into the
            // error text.
            tipo_result = campos.remove(0).trim();

            // Não são feitos parsing de mensagens estatísticas e de status
            switch (tipo_result.charAt(0))
            {
                case 'C':
                    return null;

                case 'S':
                    return null;

                case 'B':
                    return null;

                default:
                    break;
            }

            // The sample code is followed by six fields this parser skips, then TestCount.
            req_codigo = campos.remove(0).trim();
            campos.remove(0).trim(); // DataUser1
            campos.remove(0).trim(); // DataUser2
            campos.remove(0).trim(); // Protocol ID
            campos.remove(0).trim(); // Type ID = 'VCV' é medicao de resultado do vacutainer
            campos.remove(0).trim(); // SID
            campos.remove(0).trim(); // SamplePositionID

            // A non-numeric TestCount throws NumberFormatException and ends in the generic catch
            // with the error text.
            num_testes = Integer.parseInt(campos.remove(0).trim()); // TestCount

            try
            {
                // The code must parse as a long. Otherwise an exception event is raised and null
                // is returned without touching the database.
                Long.parseLong(req_codigo);
            }
            catch (Exception ex)
            {
                StringBuilder msg = new StringBuilder();

                msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");

                msg.append(req_codigo);

                fireExcecaoEncontrada(msg.toString());

                return null;
            }

            // The length must equal the three configured widths added together, for example 2 + 6
            // + 2 = 10 digits. Any other length raises an event and returns null.
            if (req_codigo.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())
            {
                StringBuilder msg = new StringBuilder();

                msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");

                msg.append(req_codigo);

                fireExcecaoEncontrada(msg.toString());

                return null;
            }

            // With widths 2, 6 and 2, "0100012302" splits into filial "01", tubo "02" and
            // requisição "000123". The requisição is whatever lies between the first and last
            // parts.
            fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
            rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
            req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

            // Samples whose filial or tubo part is the literal "00" are dropped without an event.
            if (fil_codigo.equals("00") || rec_codigo.equals("00"))
            {
                return null;
            }

            // Remove campos repetidos até chegar nos resultados dos exames
            while (num_testes > 0)
            {
                // Each test block holds eight fields here: one leading field discarded unread,
                // code, PosCount, RdrCount, result, flags, limit flags and curve.
                campos.remove(0);

                emi_alternativo = campos.remove(0).trim().toUpperCase();

                campos.remove(0); // PosCount
                campos.remove(0); // RdrCount
                ers_resultado = campos.remove(0).trim();
                flags = campos.remove(0).trim();
                limitFlags = campos.remove(0).trim();
                campos.remove(0).trim(); // Curva

                // Flag events are raised before the database lookup, so they appear even when the
                // exam cannot be found afterwards.
                parseFlagsExcecoes(req_codigo, emi_alternativo, flags.trim());
                parseFlagsExcecoesLimite(req_codigo, emi_alternativo, limitFlags.trim());

                // A null interface code only raises an event. The lookup below still runs with
                // null.
                int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);

                if (int_codigo == null)
                {
                    fireExcecaoEncontrada("Interfaceamento do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                }

                ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

                if (exame == null)
                {
                    fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                }
                else
                {
                    // Every dot in the result becomes a comma, so "12.5" is stored as "12,5".
                    atualizarResultadoExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, ers_resultado.replaceAll("\\.", ","));
                }

                num_testes--;
            }

            // Transacao acabou aqui.
            Conexao.arquivaSQL();
            // The table is refreshed only after every test block is processed and
            // Conexao.arquivaSQL has finished the transaction. Early returns skip both calls.
            fireAtualizarTabela();
        }
        catch (SQLException ex)
        {
            // A database error is logged, then Conexao.anulaSQL is attempted. The same error text
            // is returned whether or not that call itself fails.
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            try
            {
                Conexao.anulaSQL();
                return "Erro ao realizar parse de dados recebidos do equipamento";
            }
            catch (Exception ex2)
            {
                return "Erro ao realizar parse de dados recebidos do equipamento";
            }
        }
        catch (Exception ex)
        {
            // Any other failure, such as a record shorter than its TestCount implies, is logged
            // and returns the error text.
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            return "Erro ao realizar parse de dados recebidos do equipamento";
        }
        finally
        {
            // Both statements are closed on every path, including the early returns inside the
            // try.
            Conexao.fecharStatement(st, st2);
        }

        // retorno is never reassigned in this method, so a fully processed record returns null.
        return retorno;
    }

    /**
     * Works like parseShortResult, but each test block also carries four absorbance fields and 45
     * CpsInfo fields. It also falls back to child exams of split exams when matching results. A
     * non-numeric sample code returns the event text instead of null.
     */
    @Override
    protected String parseExtendedResult(ArrayList<String> campos)
    {
        String req_codigo, rec_codigo, fil_codigo, emi_alternativo, ers_resultado, flags, tipo_result, int_codigo, limitFlags;

        int num_testes;
        String retorno = null;
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try
        {
            campos.remove(0).trim();

            tipo_result = campos.remove(0).trim();

            // Não são feitos parsing de mensagens estatísticas e de status
            switch (tipo_result.charAt(0))
            {
                case 'C':
                    return null;

                case 'S':
                    return null;

                case 'B':
                    return null;

                default:
                    break;
            }

            req_codigo = campos.remove(0).trim();
            campos.remove(0).trim(); // DataUser1
            campos.remove(0).trim(); // DataUser2
            campos.remove(0).trim(); // Protocol ID
            campos.remove(0).trim(); // Type ID = 'VCV' é medicao de resultado do vacutainer
            campos.remove(0).trim(); // SID
            campos.remove(0).trim(); // SamplePositionID

            num_testes = Integer.parseInt(campos.remove(0).trim()); // TestCount

            try
            {
                Long.parseLong(req_codigo);
            }
            catch (Exception ex)
            {
                StringBuilder msg = new StringBuilder();

                msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");

                msg.append(req_codigo);

                fireExcecaoEncontrada(msg.toString());

                // Unlike the length check below, this case returns the message text rather than
                // null.
                return msg.toString();
            }

            if (req_codigo.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())
            {
                StringBuilder msg = new StringBuilder();

                msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");

                msg.append(req_codigo);

                fireExcecaoEncontrada(msg.toString());

                return null;
            }

            fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
            rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
            req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

            if (fil_codigo.equals("00") || rec_codigo.equals("00"))
            {
                return null;
            }

            // Remove campos repetidos até chegar nos resultados dos exames
            while (num_testes > 0)
            {
                // Each test block here takes 57 fields: the 8 read as in the short record, plus
                // Ed1, Ed2, Ep1 and Ep2, plus 45 CpsInfo fields. If a block is shorter, the next
                // test starts mid-block and the layout falls out of step.
                campos.remove(0);

                emi_alternativo = campos.remove(0).trim().toUpperCase();

                campos.remove(0); // PosCount
                campos.remove(0); // RdrCount
                ers_resultado = campos.remove(0).trim();
                flags = campos.remove(0).trim();
                limitFlags = campos.remove(0).trim();
                campos.remove(0).trim(); // Curva
                campos.remove(0).trim(); // Ed1 Abs
                campos.remove(0).trim(); // Ed2 Abs
                campos.remove(0).trim(); // Ep1 Abs
                campos.remove(0).trim(); // Ep2 Abs
                for (int i = 0; i < 45; i++)
                {
                    campos.remove(0); // CpsInfo
                }

                parseFlagsExcecoes(req_codigo, emi_alternativo, flags.trim());
                parseFlagsExcecoesLimite(req_codigo, emi_alternativo, limitFlags.trim());

                // No event is raised here for a null interface code. The lookups below simply find
                // nothing.
                int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);

                ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

                if (exame == null)
                {
                    // A code that matches no requested exam is tried as a child of a split exam.
                    // This is how results for children ordered by enviarRequisicao reach their
                    // parent request.
                    exame = BDUtil.getReqExameFilhoLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
                }

                if (exame == null)
                {
                    fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                }
                else
                {
                    atualizarResultadoExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, ers_resultado.replaceAll("\\.", ","));
                }

                num_testes--;
            }

            // The transaction is finished only once, after all test blocks. A database error
            // before this point goes to Conexao.anulaSQL in the catch.
            Conexao.arquivaSQL();
            fireAtualizarTabela();
        }
        catch (SQLException ex)
        {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            try
            {
                Conexao.anulaSQL();
                return "Erro ao realizar parse de dados recebidos do equipamento";
            }
            catch (Exception ex2)
            {
                return "Erro ao realizar parse de dados recebidos do equipamento";
            }
        }
        catch (Exception ex)
        {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            return "Erro ao realizar parse de dados recebidos do equipamento";
        }
        finally
        {
            Conexao.fecharStatement(st, st2);
        }

        // Success always returns null, because retorno is never reassigned.
        return retorno;
    }

    /**
     * Mensagem = STX ACK APN STATUS ; STIME ; BCODE ; NAME ; DATE ; PR ; SEX ; BYEAR ; AGE ; WEIGHT ; HEIGHT ; POS ; AO ; STAT ; COM ; BNOTES ; TRE D VCT - VAL DU VALN REF STA DAT FLA LFLA PO MAC
     * SV PV H M T1 R1 T2 R2 CPS RPI INST CV AO ...
     * Mensagem pode ser quebrada em grupos fazendo parse dos resultados.
     */
    @Override
    protected String parseResultAnswer(ArrayList<String> campos)
    {
        // Parses the answer to a result request. It reads the status and validates the sample
        // code, then reports error statuses. Otherwise it writes every test that has a value. It
        // returns the text for the last test still without a result, null when all had results, or
        // an error text.
        String req_codigo, rec_codigo, fil_codigo, ers_resultado, flags, emi_alternativo, pac_nome, int_codigo, limitFlags;
        String status;
        int num_testes;
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try
        {
            String retorno = null;

            // Unlike the result records, there is no record type and no skipped block: the status
            // comes right after the acknowledgement, then the sample code.
            campos.remove(0).trim(); // Mensagem ACK
            status = campos.remove(0).trim(); // Status
            req_codigo = campos.remove(0).trim(); // Código da Requisição

            try
            {
                Long.parseLong(req_codigo);
            }
            catch (Exception ex)
            {
                StringBuilder msg = new StringBuilder();

                msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");

                msg.append(req_codigo);

                fireExcecaoEncontrada(msg.toString());

                return msg.toString();
            }

            if (req_codigo.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())
            {
                StringBuilder msg = new StringBuilder();

                msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");

                msg.append(req_codigo);

                fireExcecaoEncontrada(msg.toString());

                return null;
            }

            fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
            rec_codigo = req_codigo.substring(req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());
            req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length() - ParametrosGerais.getDigitosTuboTubo());

            if (fil_codigo.equals("00") || rec_codigo.equals("00"))
            {
                return null;
            }

            // Statuses "0" and "1" go on to parse results. Any other status stops here and returns
            // a text without touching the database. For sample 000123 with status "3", the event
            // and the return value are both "000123 - Erro: amostra não encontrada".
            if (status != null && !status.equals("0") && !status.equals("1"))
            {
                StringBuilder excecao = new StringBuilder(req_codigo).append(" - ");

                if (status.equals("2"))
                {
                    excecao.append("Erro: amostra ainda se encontra na fila de espera");
                }
                else if (status.equals("3"))
                {
                    excecao.append("Erro: amostra não encontrada");
                }
                else if (status.equals("7"))
                {
                    excecao.append("Erro nos dados requisitados ao equipamento");
                }
                else if (status.equals("8"))
                {
                    excecao.append("Erro de dados sobrepostos (velocidade)");
                }
                else if (status.equals("9"))
                {
                    excecao.append("Erro de paridade, bloco ou interrupção dos dados");
                }

                // An event is raised only when a description was appended. An unknown status such
                // as "5" returns just "000123 - " and raises no event.
                if (!excecao.toString().equals(new StringBuilder(req_codigo).append(" - ").toString()))
                {
                    fireExcecaoEncontrada(excecao.toString());
                }

                return excecao.toString();
            }

            // The internal code, sex and age are discarded. The patient name is kept only to build
            // the no-result message.
            campos.remove(0); // Código Interno
            pac_nome = campos.remove(0).trim();
            campos.remove(0).trim(); // Sexo
            campos.remove(0).trim(); // Idade

            // Each test block is five fields: code, result, flags, limit flags and curve.
            num_testes = Integer.parseInt(campos.remove(0).trim());
            // Remove campos repetidos até chegar nos resultados dos exames
            while (num_testes > 0)
            {

                emi_alternativo = campos.remove(0).trim().toUpperCase();
                ers_resultado = campos.remove(0).trim();
                flags = campos.remove(0).trim();
                limitFlags = campos.remove(0).trim();
                campos.remove(0).trim(); // Curva

                parseFlagsExcecoes(req_codigo, emi_alternativo, flags.trim());
                parseFlagsExcecoesLimite(req_codigo, emi_alternativo, limitFlags.trim());

                int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);

                ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

                if (exame == null)
                {
                    fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                }
                else
                {
                    // A result of exactly "-------" means the analyzer has no value yet, so
                    // nothing is written for that test.
                    if (!ers_resultado.equals("-------"))
                    {
                        atualizarResultadoExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, ers_resultado.replaceAll("\\.", ","));
                    }
                    else
                    {
                        // Each pending test overwrites this text, so only the last pending exam is
                        // reported. The exam is shown through its toString.
                        retorno = new StringBuilder("O exame ").append(exame).append(" para ").append(pac_nome).append(" ainda não possui resultado").toString();
                    }
                }

                num_testes--;
            }

            // Transacao acabou aqui.
            Conexao.arquivaSQL();
            fireAtualizarTabela();

            // The transaction is finished and the table refreshed even when some tests had no
            // result.
            return retorno;
        }
        catch (SQLException ex)
        {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            try
            {
                Conexao.anulaSQL();
                return "Erro ao realizar parse de resultado recebido";
            }
            catch (Exception ex2)
            {
                return "Erro ao realizar parse de resultado recebido";
            }
        }
        catch (Exception ex)
        {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            // Non-database failures, including a record shorter than its test count implies, are
            // logged and returned as error text. No Conexao.anulaSQL call is made on this path.
            return "Erro ao realizar parse de resultado de recebido";
        }
        finally
        {
            Conexao.fecharStatement(st, st2);
        }
    }

    /* Lê a lista de códigos dos exames em posição.
     *
     */
    @Override
    protected String parseReagentAnswer(ArrayList<String> campos)
    {
        // Reads the reagent answer into the two slot lists that enviarRequisicao checks before
        // sending. The return text is the same whether the lists were fully filled or the reply
        // was too short. An error status instead returns null and leaves both lists unchanged.
        try
        {
            String status = null;

            campos.remove(0).trim(); // Mensagem ACK

            String teste = null;

            // The status field is optional. The next field is taken as a status only when it is a
            // single character other than L or R. So "0" is consumed as a status, while "L" is
            // left as the start of the left block.
            if (campos.get(0).length() == 1 && !campos.get(0).equalsIgnoreCase("L") && !campos.get(0).equalsIgnoreCase("R"))
            {
                status = campos.remove(0).trim();
            }

            // With no status, or status "0", the lists are refilled. Statuses 7, 8 and 9 raise an
            // event, and every non-zero status returns null.
            if (status != null && !status.equals("0"))
            {
                if (status.equals("7"))
                {
                    fireExcecaoEncontrada("Erro nos dados requisitados ao equipamento");
                    return null;
                }
                else if (status.equals("8"))
                {
                    fireExcecaoEncontrada("Erro de dados sobrepostos (velocidade)");
                    return null;
                }
                else if (status.equals("9"))
                {
                    fireExcecaoEncontrada("Erro de paridade, bloco ou interrupção dos dados");
                }
                return null;
            }

            // The list is cleared before refilling. If the reply ends early, it keeps only the
            // codes read so far, and enviarRequisicao's size check then rejects it.
            testesEsquerda.clear();

            teste = campos.remove(0); // Primeira posição é 'L'
            // The loop runs 32 times, since i goes 0, 3, …, 93. Each slot takes three fields: the
            // test code is kept and the next two are discarded, so each side uses 96 fields after
            // its marker.
            for (int i = 0; i < 96; i += 3)
            {
                // The list index is the slot number used for this code's bit in the order bitmap.
                // Codes are uppercased to match the uppercased codes used elsewhere in this class.
                testesEsquerda.add(campos.remove(0).trim().toUpperCase());
                campos.remove(0);
                campos.remove(0);
            }

            testesDireita.clear();

            teste = campos.remove(0); // Primeira posição é 'R'
            for (int i = 0; i < 96; i += 3)
            {
                testesDireita.add(campos.remove(0).trim().toUpperCase());
                campos.remove(0);
                campos.remove(0);
            }
        }
        catch (IndexOutOfBoundsException e)
        {
            // A reply shorter than the 1 + 96 + 1 + 96 fields expected after the status raises
            // this event. The lists stay cleared or partly filled.
            fireExcecaoEncontrada("Mensagem recebida está em desacordo com equipamento configurado.");
        }

        // This text is returned even after the short-reply event above.
        return "Lista de testes/reagentes atualizada";
    }
}
