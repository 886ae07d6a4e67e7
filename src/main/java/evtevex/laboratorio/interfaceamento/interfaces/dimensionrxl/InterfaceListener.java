/*
 * Serial-port listener for an analyzer that frames messages with STX (0x02) and ETX (0x03) and
 * separates fields with the ASCII file separator 0x1C. Each complete frame read from the port is
 * acknowledged with ACK (0x06) and handled according to its first field. Result frames get an
 * immediate reply and are queued for a background worker that writes the values to the database.
 * Query frames get a reply listing the exams to run for the sample, and pool and control frames
 * get fixed replies. Sample identifiers join branch, requisition and tube codes whose widths come
 * from ParametrosGerais. Database changes go through Conexao statements, then Conexao.arquivaSQL,
 * then fireAtualizarTabela.
 */
package evtevex.laboratorio.interfaceamento.interfaces.dimensionrxl;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

public class InterfaceListener extends AbstractInterfaceamentoListener
{
    /**
     * Current worker for queued result frames. It starts out unstarted and
     * restartThreadRecebimento swaps it for a fresh instance, so any code adding to the queue must
     * read this field at the time of the call instead of keeping an older reference.
     */
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();
    /**
     * ASCII file separator, the field delimiter in both directions. It is not a regex
     * metacharacter, so String.split splits on the literal character.
     */
    public static final char FS = 0x1c;
    @Override
    public void fcTimedOut(EventObject e) throws Exception
    {
    }


    @Override
    public void dataChanged()
    {
        // Takes from the port buffer the input that ends with the ETX marker. An empty string is
        // skipped, so parse only ever sees non-empty frames.
        String message = getPortaCOM().removeInputString(getMsgEnd());

        if (!message.equals(""))
        {
            parse(message);
        }
    }

    @Override
    public void handShakeCharReceived(char c)
    {

    }

    @Override
    public String getMsgEnd()
    {
        // ETX (0x03). parse strips exactly this many characters from the end of each frame.
        return String.valueOf((char)0x03);
    }

    @Override
    public String getMsgStart()
    {
        // STX (0x02). parse strips exactly this many characters from the front, and outgoing
        // frames open with the same character.
        return String.valueOf((char)0x02);
    }

    @Override
    public String parse(String message)
    {
        try
        {
            // ACK (0x06) is written before the frame is split, so every frame that reaches parse
            // is acknowledged whatever its type, including types that match no branch below.
            getPortaCOM().write(String.valueOf((char)0x06));
            // retirando 0x02 e 0x03 do comeco e final, respectivamente
            String msg       = message.substring(getMsgStart().length());
            // Requires one start and one end character around the text. What remains is the field
            // list, with the checksum as its last field.
            msg = msg.substring(0, msg.length()-getMsgEnd().length());
            // split drops trailing empty strings. The first element is the message type and the
            // last one is read as the checksum.
            String[]     campos    = msg.split(String.valueOf(FS));
            String             checkSum = campos[campos.length-1];
            ArrayList<String>  fields   = new ArrayList<String>();

            for (String c : campos) fields.add(c);

            // Removing the type shifts the list, so each handler receives the fields starting with
            // the one after it.
            String type = fields.remove(0);

            if (type.equalsIgnoreCase("P"))
            {
                parsePool(fields);
            }
            else if (type.equalsIgnoreCase("R"))
            {
                StringBuilder resp = new StringBuilder();
                // The reply is written before the frame is queued, so it does not wait on the
                // database work the worker thread does later.
                resp.append((char)0x02).append("M").append(FS).append("A").append(FS).append(FS).append("E2").append((char)0x03);
                getPortaCOM().write(resp.toString());

                // adicionando a mensagem a lista de recebimento para ser interpretada
                addListaRecebimento(message);
                // A live worker takes the new frame from its shared list. Otherwise a new worker
                // is created and started.
                restartThreadRecebimento();
            }
            else if (type.equalsIgnoreCase("C"))
            {
                parseControle(fields);
            }
            else if (type.equalsIgnoreCase("I"))
            {
                // consulta do aparelho pelos exames da amostra
                parseQuery(fields);
            }
        }
        catch (IOException e)
        {
            // Only write failures are caught here. Whenever parse returns normally, it returns
            // null.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void teste()
    {
        // Builds an unframed sample result and passes it straight to parseResultado on the calling
        // thread, bypassing the queue. The same text then goes to the port's read method.
        StringBuilder message = new StringBuilder();
        // After splitting on FS the fields are R, ETX+L, 01, the sample code, and so on. The trim
        // calls in parseResultado strip the ETX characters wherever a value is actually read.
        message.append("R").append(FS);
        message.append((char)0x03);
        message.append("L").append(FS);
        message.append("01").append(FS);
        message.append("010000021604").append(FS);
        message.append("SERUM").append(FS);
        message.append((char)0x03);
        message.append("BRAZIL").append(FS);
        message.append("1").append(FS);
        message.append("2024-06-04 10:50:00").append(FS);
        message.append("1").append(FS);
        message.append("0").append(FS);
        // This third 1 is read as the number of tests, after the six fields from SERUM through 0
        // are discarded.
        message.append("1").append(FS);
        // One test: alternate code COL, value 25, empty units, and a final field holding only ETX.
        // That field trims to an empty error, so the value is stored.
        message.append("COL").append(FS);
        message.append("25").append(FS);
        message.append("").append(FS);
        message.append((char)0x03);

        parseResultado(message.toString());

        getPortaCOM().read(message.toString(),message.toString().length());
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora,
                                   String rackposition, String prioridade, String fil_codigo, String int_codigo,
                                   String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao)
    {
        try
        {
            AbstractInterfaceamento equipamento = this.equipamento;

            // Only action A is handled. Any other action leaves the database untouched, and the
            // method returns null either way.
            if (acao.equals("A"))
            {
                // exames is a space-separated list of exam codes. Each code is resolved to the
                // tube that holds it and set to situation 5 together with the rack position.
                String[] exas = exames.split(" ");
                Statement st = Conexao.getStatement();
                PanelAbaAbstrata aba = getAba(ABA_PRONTOS);
                boolean curva = false;

                for (String exa_codigo : exas)
                {
                    String tubo = getTuboFilho(fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, aba, exa_codigo);

                    // getTuboFilho returns rec_codigo itself when no child tube matches, so the
                    // exam is recorded either on the child tube or on the requested tube.
                    atualizarSituacaoExame(st, fil_codigo, req_codigo, !tubo.equals(rec_codigo)?tubo:rec_codigo, exa_codigo,
                            mco_codigo, int_codigo, rackposition, 5);
                }

                // The situation updates are archived once, after the loop. Then the statement is
                // closed and listeners get a refresh with argument 2.
                Conexao.arquivaSQL();
                Conexao.fecharStatement(st);
                fireAtualizarTabela(2);
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Scans every ready-tab row of the sample. For rows whose exam passes BDUtil.isExameCurva, it
     * looks for a child exam named like exa_codigo (ignoring case) whose broken-down tube is
     * known, and that tube replaces rec_codigo.
     */
    private String getTuboFilho(String fil_codigo, String int_codigo, String req_codigo,
                                String mco_codigo, String rec_codigo, PanelAbaAbstrata aba, String exa_codigo) throws SQLException
    {
        // percorrendo todas as requisicoes para localizar o tubo correspondente ao exame
        List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);

        for (Object[] req : reqs)
        {
            // Rows without a child-tube list, or with an empty one, are skipped.
            if (req[aba.getColIndice("Tubos Filhos")] == null) continue;

            @SuppressWarnings("unchecked")
            ArrayList<String> tubosFilhos = (ArrayList<String>) req[aba.getColIndice("Tubos Filhos")];

            if (tubosFilhos.isEmpty()) continue;

            String exa = (String) req[aba.getColIndice("Exame")];

            // Only rows whose exam passes isExameCurva are searched for child exams. Other rows
            // contribute nothing.
            if (BDUtil.isExameCurva(fil_codigo, int_codigo, exa, mco_codigo))
            {
                ExameMaterial[] filhos = BDUtil.getExamesFilhos(fil_codigo, int_codigo, exa, mco_codigo);

                for (ExameMaterial exameMaterial : filhos)
                {
                    if (exameMaterial.getNomeExame().equalsIgnoreCase(exa_codigo))
                    {
                        String tubo = BDUtil.getExameDesmembradoTubo(fil_codigo, req_codigo, rec_codigo,
                                int_codigo, exameMaterial.getNomeExame(), mco_codigo);

                        if (tubo != null)
                        {
                            rec_codigo = tubo;
                            // break leaves only the inner loop. The outer loop continues, so a
                            // later matching row can replace rec_codigo again, and later lookups
                            // use the replaced value.
                            break;
                        }
                    }
                }
            }
        }

        // With no match, the requested tube code comes back unchanged.
        return rec_codigo;
    }

    /**
     * Runs on the worker thread for each queued result frame. It splits the sample code into
     * branch, requisition and tube, then stores the value of each reported test and advances the
     * exam's situation.
     */
    private void parseResultado(String message)
    {
        // Two statements are taken because atualizarResultadoExame receives both. The finally
        // block closes them on every path, including the early returns.
        Statement st  = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try
        {
            // message is the full frame as queued by parse, so the first field carries STX before
            // the type. trim removes such control characters from every field that is read, since
            // it drops all chars up to U+0020.
            String[] campos = message.split(String.valueOf(FS));
            ArrayList<String> fields = new ArrayList<String>();

            for (String c : campos) fields.add(c);

            // descartando os campos iniciais que antecedem o codigo da amostra
            fields.remove(0);
            fields.remove(0);
            fields.remove(0);

            // The fourth field is the sample code.
            String req_codigo = fields.remove(0).trim();

            // The code length must equal the sum of the three configured widths. For widths 2, 6
            // and 4 that is 12, as in 010000021604.
            if (req_codigo.length() != ParametrosGerais.getDigitosTuboFilial() +
                    ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())
            {
                // codigo da requisicao invalido, pois nao tem a quantidade de digitos configurada
                fireExcecaoEncontrada("Requisição não interfaceada: " + req_codigo);
                return;
            }

            if (Funcoes.isNumeric(req_codigo))
            {
                // With widths 2, 6 and 4, the code 010000021604 gives branch 01, tube 1604
                // (everything after the first 8 chars) and requisition 000002 (the chars between
                // them).
                String fil_codigo = req_codigo.substring (0, ParametrosGerais.getDigitosTuboFilial());
                String rec_codigo = req_codigo.substring (ParametrosGerais.getDigitosTuboFilial() +
                        ParametrosGerais.getDigitosTuboRequisicao());

                req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), req_codigo.length()-
                        ParametrosGerais.getDigitosTuboTubo());

                // descartando os campos que antecedem a quantidade de resultados
                fields.remove(0);
                fields.remove(0);
                fields.remove(0);
                fields.remove(0);
                fields.remove(0);
                fields.remove(0);
                // Six more fields are discarded, then comes the count of tests. Each test then
                // takes four fields: alternate code, value, units and error. A non-numeric count
                // throws into the catch below, and no update is made.
                int num_testes = Integer.parseInt(fields.remove(0).trim()); // numero de resultados

                // If the frame has fewer test fields than the count says, remove(0) throws. The
                // catch below then ends the frame, and Conexao.arquivaSQL and the refresh are
                // skipped.
                while (num_testes > 0)
                {
                    String  emi_alternativo = fields.remove(0).trim().toUpperCase();
                    String  ers_resultado   = fields.remove(0).trim();
                    fields.remove(0); // unities
                    String  error           = fields.remove(0).trim(); // exception
                    String  int_codigo;

                    // A test with no value but a non-empty error is reported and skipped. A test
                    // with both a value and an error is stored, and so is one with neither.
                    if (Funcoes.textoVazio(ers_resultado) && !Funcoes.textoVazio(error))
                    {
                        fireExcecaoEncontrada("Resultado com exceção no aparelho: " + emi_alternativo + " para a requisição: " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                        num_testes--;
                        continue;
                    }

                    int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);

                    // Without an interface code, the method fires a table update with argument 1
                    // and looks once more. The test is reported and skipped only if the second
                    // lookup is also empty.
                    if (Funcoes.textoVazio(int_codigo))
                    {
                        this.fireAtualizarTabela(1);

                        int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);

                        if (Funcoes.textoVazio(int_codigo))
                        {
                            fireExcecaoEncontrada("Configuração de interfaceamento do exame " + emi_alternativo + " não foi encontrado para a requisição: " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                            num_testes--;
                            continue;
                        }
                    }

                    // The exam is looked up by its alternate code, first directly on the request
                    // and then among child exams. If neither has it, the test is reported and no
                    // row changes.
                    ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

                    if (exame == null)
                    {
                        exame = BDUtil.getReqExameFilhoLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
                    }

                    if (exame == null)
                    {
                        fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                    }
                    else
                    {
                        // The situation is read before the result is written, because the new
                        // situation depends on it.
                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame.getNomeExame(),
                                exame.getCodigoMaterial(), rec_codigo);

                        // Decimal points become commas, so 12.5 is stored as 12,5.
                        atualizarResultadoExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(),
                                exame.getCodigoMaterial(), int_codigo, ers_resultado.replaceAll("\\.", ","));

                        // A situation above 2 becomes 4, otherwise it becomes 2. So a test at 3 is
                        // set to 4, and one at 1 is set to 2.
                        atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(),
                                exame.getCodigoMaterial(), int_codigo, null, situacao > 2 ? 4 : 2);
                    }

                    num_testes--;
                }

                // Archiving and the refresh with argument 2 happen once, after all tests of the
                // frame.
                Conexao.arquivaSQL();

                fireAtualizarTabela(2);
            }
            else
            {
                // Codes of the right length that contain non-digits are reported, and nothing is
                // written.
                fireExcecaoEncontrada("Código da requisição inválida: " + req_codigo);
            }

        }
        catch (Exception e)
        {
            // Any failure is printed and ends processing of this frame only. The worker then moves
            // on to the next queued frame.
            e.printStackTrace();
        }
        finally
        {
            Conexao.fecharStatement(st, st2);
        }
    }

    /**
     * Answers the analyzer's query for one sample. It collects the exams to run from the tabs and
     * sends a D frame listing their alternate codes, or an N frame when the sample is in no tab.
     * It then moves each listed exam from situation 0 to 1, or to 3 from any other value.
     */
    private void parseQuery(ArrayList<String> fields)
    {
        try
        {
            Statement st = Conexao.getStatement();
            String requisicao = fields.remove(0);
            // The first field is the sample code, cut by the configured widths. The tube is
            // whatever follows the requisition part, so with widths 2, 6 and 4, 010000021604 gives
            // 01, 000002 and 1604.
            String fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
            requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial());
            String req_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
            String rec_codigo = requisicao.substring(ParametrosGerais.getDigitosTuboRequisicao());
            String pac_nome = null;
            String pac_sexo = null;
            String pac_idade = null;
            String data = null;
            String hora = null;
            String rack = null;
            String prioridade = null;
            String int_codigo = null;
            String mco_codigo = null;
            String pac_exames = "";
            String acao = "A";
            ExameMaterial[] exa_lista = null;
            boolean repeticao = false;

            // The not-sent tab is checked first, and its row supplies the exam text directly.
            Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
            PanelAbaAbstrata aba = this.equipamento.getTab(0);

            if (req != null)
            {
                PanelAbaAbstrata abaRef = aba;
                pac_exames = (String) req[abaRef.getColIndice("Exame")];
            }

            if (req == null)
            {
                // The pending tab is tried only when the sample is not in the not-sent tab. Every
                // pending row of the sample then appends its exam to the space-separated list.
                req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
                aba = equipamento.getTab(1);

                if (req != null)
                {
                    pac_exames += " ";
                    List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);

                    for (Object[] r : reqs)
                    {
                        PanelAbaAbstrata abaRef = aba;
                        pac_exames += (String) r[abaRef.getColIndice("Exame")] + " ";
                    }

                    pac_exames = pac_exames.trim();
                }
            }

            // The ready tab is always checked. If it holds the sample, its row becomes the source
            // of patient data, and only its rows with situation SIT_A_REPETIR add their exam and
            // mark the query as a repetition.
            Object[] reqProntos = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);

            if (reqProntos != null)
            {
                req = reqProntos;
                aba = equipamento.getTab(2);

                if (req != null)
                {
                    pac_exames = pac_exames + " ";
                    List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);

                    for (Object[] r : reqs)
                    {
                        PanelAbaAbstrata abaRef = aba;
                        String situacao = String.valueOf(r[abaRef.getColIndice("Sit")]);

                        if (!Funcoes.textoVazio(situacao))
                        {
                            if (situacao.equalsIgnoreCase(PanelAbaAbstrata.SIT_A_REPETIR))
                            {
                                PanelAbaAbstrata abaRef2 = aba;
                                pac_exames += (String) r[abaRef2.getColIndice("Exame")] + " ";
                                repeticao = true;
                            }
                        }
                    }

                    pac_exames = pac_exames.trim();
                }
            }

            // If no exam was collected but the sample is in the ready tab, that row's exam is sent
            // again. This happens when the exam passes isExameCurva, or when it does not but its
            // situation is SIT_A_REPETIR.
            if (Funcoes.textoVazio(pac_exames) && reqProntos != null)
            {
                PanelAbaAbstrata abaRef = aba;
                String exa_codigo = String.valueOf(reqProntos[abaRef.getColIndice("Exame")]);

                PanelAbaAbstrata abaRef1 = aba;
                int_codigo = abaRef1.getColIndice("Interface") >= 0 ? (String) req[abaRef1.getColIndice("Interface")] : null;

                PanelAbaAbstrata abaRef2 = aba;
                mco_codigo = abaRef2.getColIndice("Cód. Mat.") >= 0 ? (String) reqProntos[abaRef2.getColIndice("Cód. Mat.")] : null;

                PanelAbaAbstrata abaRef3 = aba;
                String situacao = String.valueOf(reqProntos[abaRef3.getColIndice("Sit")]);

                if (!BDUtil.isExameCurva(fil_codigo, int_codigo, exa_codigo, mco_codigo))
                {
                    if (!Funcoes.textoVazio(situacao) && situacao.equalsIgnoreCase(PanelAbaAbstrata.SIT_A_REPETIR))
                    {
                        pac_exames = exa_codigo;
                        repeticao = true;
                    }
                }
                else
                {
                    pac_exames = exa_codigo;
                    repeticao = true;
                }
            }

            StringBuilder message = new StringBuilder();
            String[] exames = pac_exames.trim().split(" ");
            // A sample found in no tab gets an N frame and an exception event. exa_lista stays
            // null, so no situation is changed afterwards.
            if (req == null)
            {
                message.append("N");
                message.append(FS);
                fireExcecaoEncontrada(String.format("Amostra não localizada id: %s %s %s", fil_codigo, req_codigo, rec_codigo));
            }
            else
            {
                PanelAbaAbstrata abaRef = aba;
                pac_nome = abaRef.getColIndice("Paciente") >= 0 ? (String) req[abaRef.getColIndice("Paciente")] : null;

                PanelAbaAbstrata abaRef1 = aba;
                pac_sexo = abaRef1.getColIndice("S") >= 0 ? (String) req[abaRef1.getColIndice("S")] : null;

                PanelAbaAbstrata abaRef2 = aba;
                data = abaRef2.getColIndice("Data") >= 0 ? (String) req[abaRef2.getColIndice("Data")] : null;

                PanelAbaAbstrata abaRef3 = aba;
                hora = abaRef3.getColIndice("Hora") >= 0 ? (String) req[abaRef3.getColIndice("Hora")] : null;

                PanelAbaAbstrata abaRef4 = aba;
                rack = abaRef4.getColIndice("Rack") >= 0 ? (String) req[abaRef4.getColIndice("Rack")] : null;

                PanelAbaAbstrata abaRef5 = aba;
                int_codigo = abaRef5.getColIndice("Interface") >= 0 ? (String) req[abaRef5.getColIndice("Interface")] : null;

                PanelAbaAbstrata abaRef6 = aba;
                mco_codigo = (abaRef6.getColIndice("Cód. Mat.") >= 0) ? (String) req[abaRef6.getColIndice("Cód. Mat.")] : null;

                // Patient names longer than 25 characters are cut to their first 25 before being
                // sent.
                if (pac_nome.length() > 25) pac_nome = pac_nome.substring(0, 25);

                // Each code is paired with the row's material code, then expanded into its child
                // exams. The steps below therefore work on exam-material pairs.
                exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);

                // desmembrando os exames para coletar os exames filhos
                exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);

                // caso seja uma repeticao, reenvie apenas exames a repetir ou em repeticao
                if (repeticao)
                {
                    // validando se o exame mesmo como repeticao pode ser repetido ou nao
                    List<ExameMaterial> tmp = new ArrayList<ExameMaterial>();

                    for (ExameMaterial ex : exa_lista)
                    {
                        int situacao = BDUtil.getExmSituacao(fil_codigo, int_codigo, req_codigo, ex.getNomeExame(), mco_codigo, rec_codigo);

                        // When the request lookup gives -1, the child-record lookup is used
                        // instead. Both branches then keep the same situations.
                        if (situacao == -1)
                        {
                            situacao = BDUtil.getExmSituacaoFilho(fil_codigo, int_codigo, req_codigo, ex.getNomeExame(), mco_codigo, rec_codigo);

                            // o exame faz repeticao se ele estiver sendo repetido ou a repetir
                            if (situacao == 5 || situacao == 3)
                                tmp.add(ex);
                        }
                        else
                        {
                            // o exame faz repeticao se ele estiver sendo repetido ou a repetir
                            if (situacao == 5 || situacao == 3)
                                tmp.add(ex);
                        }
                    }

                    exa_lista = tmp.toArray(new ExameMaterial[tmp.size()]);
                }

                ArrayList<ExameMaterial> exa_temp = new ArrayList<ExameMaterial>();

                // Only exams recorded on the request, or in a breakdown of it, are kept.
                for (ExameMaterial e : exa_lista)
                {
                    if (BDUtil.existeExame(fil_codigo, int_codigo, req_codigo, e.getNomeExame(), e.getCodigoMaterial(), rec_codigo))
                        exa_temp.add(e);
                    else if (BDUtil.existeDesmembramento(fil_codigo, int_codigo, req_codigo, rec_codigo, e.getNomeExame(), e.getCodigoMaterial()))
                        exa_temp.add(e);
                }

                exa_lista = new ExameMaterial[exa_temp.size()];

                for (int i = 0; i < exa_temp.size(); i++) exa_lista[i] = exa_temp.get(i);

                // pegando todos os exames alternativos para o equipamento
                ExameMaterial[] alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
                ArrayList<ExameMaterial> temporario = new ArrayList<ExameMaterial>();

                // The analyzer receives alternate codes. Entries with a blank name or material are
                // dropped, and duplicates are removed through contains, which relies on
                // ExameMaterial.equals.
                for (ExameMaterial e : alternativos)
                {
                    if (!Funcoes.textoVazio(e.getNomeExame()) && !Funcoes.textoVazio(e.getCodigoMaterial()) && !temporario.contains(e))
                        temporario.add(e);
                }

                alternativos = new ExameMaterial[temporario.size()];

                for (int i = 0; i < temporario.size(); i++) alternativos[i] = temporario.get(i);

                // An empty list is reported, but the D frame is still sent with a count of 0.
                if (alternativos.length == 0)
                {
                    fireExcecaoEncontrada(String.format("Nehnum exame para enviar para a amostra %s %s %s ",
                            fil_codigo, req_codigo, rec_codigo));
                }

                // D frame layout: fixed values, the patient name, the full sample code rebuilt
                // from its three parts, more fixed values, the number of tests, then one
                // FS-terminated alternate code per test.
                message.append("D");
                message.append(FS);
                message.append("0");
                message.append(FS);
                message.append("0");
                message.append(FS);
                message.append("A");
                message.append(FS);
                message.append(pac_nome);
                message.append(FS);
                message.append(fil_codigo).append(req_codigo).append(rec_codigo);
                message.append(FS);
                message.append("1");
                message.append(FS);
                message.append("");
                message.append(FS);
                message.append("0");
                message.append(FS);
                message.append("1");
                message.append(FS);
                message.append("**");
                message.append(FS);
                message.append("1");
                message.append(FS);
                message.append(alternativos.length);
                message.append(FS);
                for (ExameMaterial e : alternativos) message.append(e.getNomeExame()).append(FS);
            }

            // adiciona o checksum
            message.append(getChecksumMod256(message.toString()));
            // The checksum covers only the body, so STX is inserted in front after it is computed,
            // and ETX follows the checksum.
            message.insert(0, (char)0x02);
            message.append((char)0x03);

            getPortaCOM().write(message.toString());

            // Situations change only after the frame is written. A write failure jumps to the
            // IOException handler and leaves them and the archive untouched.
            if (exa_lista != null)
            {
                for (ExameMaterial e : exa_lista)
                {
                    // Broken-down exams are updated in the breakdown records against each parent
                    // exam and the parent's tube. Situation 0 becomes 1, and any other value
                    // becomes 3.
                    if (BDUtil.existeDesmembramento(fil_codigo, int_codigo, req_codigo, rec_codigo, e.getNomeExame(), e.getCodigoMaterial()))
                    {
                        ExameMaterial[] pais = BDUtil.getDesmExamesPai(fil_codigo, int_codigo, req_codigo, rec_codigo, e.getNomeExame(), e.getCodigoMaterial());

                        for (ExameMaterial p : pais)
                        {
                            String tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo,
                                    int_codigo, p.getNomeExame(), p.getCodigoMaterial());

                            int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo,
                                    p.getNomeExame(), p.getCodigoMaterial(), tuboPai, e.getNomeExame(),
                                    e.getCodigoMaterial());

                            // alterando a situacao do exame filho na tabela desmembradoreq
                            BDUtil.setDesmSituacao(st, fil_codigo, int_codigo, req_codigo,
                                    p.getNomeExame(), p.getCodigoMaterial(), tuboPai, e.getNomeExame(),
                                    e.getCodigoMaterial(), situacao == 0 ? 1 : 3);

                            // alterando a situacao do exame na tabela requisicao ou no tubo correspondente
                            if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo,
                                    p.getNomeExame(), p.getCodigoMaterial(), tuboPai))
                            {
                                atualizarSituacaoExame(st, fil_codigo, req_codigo, tuboPai, p.getNomeExame(),
                                        p.getCodigoMaterial(), int_codigo, null,
                                        situacao == 0 ? 1 : 3);
                            }

                        }
                    }
                    else // se exame nao desmembrado
                    {
                        // Exams that are not broken down use the row's material code rather than
                        // each exam's own. Their update also records the rack.
                        int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, e.getNomeExame(), mco_codigo, rec_codigo);
                        atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, e.getNomeExame(), mco_codigo,
                                int_codigo, rack, situacao == 0 ? 1 : 3);
                    }
                }
            }

            // Archiving, closing and a refresh with argument 0 follow all updates.
            Conexao.arquivaSQL();
            Conexao.fecharStatement(st);
            fireAtualizarTabela(0);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            // Failures other than port writes are shown through ErrorLogger under this title.
            // Nothing after the failing step runs.
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                    "DimensionRxL: Host Query Response");
        }
    }

    // Message Type P, sample pools definition data
    private void parsePool(ArrayList<String> fields)
    {
        // Pool fields are not read. Every P frame gets the same fixed N reply, and a write failure
        // is only printed.
        StringBuilder resp = new StringBuilder();
        resp.append((char)0x02);
        resp.append("N");
        resp.append(FS);
        resp.append("6A");
        resp.append((char)0x03);

        try
        {
            getPortaCOM().write(resp.toString());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private void parseControle(ArrayList<String> fields)
    {
        // Control frames get the same fixed M reply that parse sends for result frames. Their
        // fields are not read.
        StringBuilder resp = new StringBuilder();
        resp.append((char)0x02);
        resp.append("M");
        resp.append(FS);
        resp.append("A");
        resp.append(FS);
        resp.append(FS);
        resp.append("E2");
        resp.append((char)0x03);

        try
        {
            getPortaCOM().write(resp.toString());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    // garantir campo checksum com no minimo 2 caracteres hexa e no máximo 2 caracteres
    private String getChecksumMod256(String s)
    {
        int sum = 0;
        for (int i=0; i < s.length(); i++)
        {
            // The cast keeps the low 8 bits of each char, sign-extended. This leaves the low byte
            // of the sum unchanged.
            sum += (byte) s.charAt(i);
        }
        // Only the low byte of the sum is kept. For example, a sum of 419 is 1A3 in hex and yields
        // A3. A negative sum gives eight hex digits from toHexString, and its last two are still
        // the low byte.
        String checksum = Integer.toHexString(sum).toUpperCase();
        checksum = StringUtil.preencheString(checksum, 2, '0', 1);
        return checksum.substring(checksum.length()-2);
    }


    private void addListaRecebimento(String message)
    {
        // The frame goes onto the current worker's list, then the restart makes sure a running
        // worker will drain it.
        threadRecebimento.addListaRecebimento(message);
        restartThreadRecebimento();
    }

    /**
     * A Thread can be started only once. A finished thread, one that already found its list empty,
     * or the initial one that was never started, is replaced by a new thread that takes over its
     * pending list. A live thread is left alone and picks up new items from the shared list.
     */
    private void restartThreadRecebimento()
    {
        // isEncerrada catches a worker that found its list empty but has not yet ended. Without
        // this check, a frame added in that moment would sit in a list that no thread reads.
        if (threadRecebimento == null || threadRecebimento.isInterrupted() || !threadRecebimento.isAlive() || threadRecebimento.isEncerrada())
        {
            if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada()))
            {
                // atribuindo a lista pendente a uma nova thread
                ArrayList<String> lista = threadRecebimento.getListaRecebimento();
                threadRecebimento = new ThreadRecebimento();
                threadRecebimento.addListaRecebimentos(lista);
            }

            if (threadRecebimento != null)
                threadRecebimento.start();
        }
    }

    /**
     * Processes queued result messages one at a time, off the thread that reads the port. The list
     * is shared with the listener and every access to it is synchronized.
     */
    class ThreadRecebimento extends Thread
    {
        /**
         * Owned by this worker. Every read and write goes through the synchronized methods, which
         * lock the thread object itself.
         */
        private ArrayList<String> listaRecebimento = new ArrayList<String>();
        /**
         * Set only by proximaMensagem when it finds the list empty. It is never cleared, so once
         * it is true this worker takes no further items.
         */
        private boolean encerrada = false;

        public synchronized ArrayList<String> getListaRecebimento()
        {
            return listaRecebimento;
        }

        public synchronized void addListaRecebimento(String message)
        {
            this.listaRecebimento.add(message);
        }

        public synchronized void addListaRecebimentos(ArrayList<String> messages)
        {
            this.listaRecebimento.addAll(messages);
        }

        private synchronized boolean isEncerrada()
        {
            return encerrada;
        }

        private synchronized String proximaMensagem()
        {
            // The empty check and the setting of encerrada hold the same lock as the add methods.
            // An item added afterwards is seen by restartThreadRecebimento through isEncerrada and
            // handed to a new worker.
            if (listaRecebimento.isEmpty())
            {
                encerrada = true;
                return null;
            }
            return listaRecebimento.remove(0);
        }

        @Override
        public void run()
        {
            try
            {
                String message;
                while ((message = proximaMensagem()) != null)
                {
                    // parseResultado catches its own failures, so one bad frame does not end the
                    // loop. The worker pauses 450 ms after each frame before taking the next.
                    parseResultado(message);
                    sleep(450);
                }
            }
            catch (InterruptedException e)
            {
                // An interrupt during the pause ends the worker with the rest of its list unread.
                // The next restart finds it not alive and moves that list to a new worker.
                e.printStackTrace();
            }
        }
    }
}
