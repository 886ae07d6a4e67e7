/*
 * Exchanges worklists and results with a ChemWell analyzer through text files. Requests are queued
 * with adicionarRequisicaoParaEnviar. enviarRequisicoes then writes them all as one export file of
 * H, P, OBR and L lines, and calls enviarRequisicao for each request to record its exams'
 * situation in the database. Results come back through parse, called directly or from the file
 * chooser in buscarResultados; parse validates the file and hands its lines to parseArquivo, which
 * stores each result value. The curva flag and the examesFilho list are shared state:
 * enviarRequisicoes sets them for each request before enviarRequisicao reads them, so that call
 * order must hold.
 */
package evtevex.laboratorio.interfaceamento.interfaces.chemwell;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaFILE;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.arquivo.InterfaceArquivoListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.io.File;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;

public class InterfaceListener extends InterfaceArquivoListener {

    private InterfaceConfiguracao configuracao;
    /**
     * Both directories are copied from the equipment configuration in the constructor. The export
     * file is created in DIRETORIO_EXPORTACAO, and the file chooser opens in DIRETORIO_IMPORTACAO.
     */
    private String DIRETORIO_EXPORTACAO = "";
    private String DIRETORIO_IMPORTACAO = "";
    /**
     * True only while enviarRequisicoes handles a request whose curve map is not empty. It is
     * reset to false at the start of each request and read by enviarRequisicao to decide whether
     * child exams are updated too.
     */
    private boolean curva = false;
    /**
     * Passed to ExamesUtil.getAlternativosCurva and read by enviarRequisicao. It is not cleared
     * between the requests of one batch, only after an export file has been written.
     */
    private List<String> examesFilho = new ArrayList<String>();
    /**
     * Queue filled by adicionarRequisicaoParaEnviar and drained by enviarRequisicoes.
     */
    private ArrayList<RequisicaoParaEnviar> requisicoesParaEnviar;

    public InterfaceListener() {

        super();

        requisicoesParaEnviar = new ArrayList<RequisicaoParaEnviar>();
        // The configuration stored under index 0 of Variaveis.equipamentos supplies both
        // directories and the XML variables for this listener.
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        configuracao = new InterfaceConfiguracao();
        configuracao.setDiretorioExportacao(c.getDiretorioExportacao());
        configuracao.setDiretorioImportacao(c.getDiretorioImportacao());
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());

        DIRETORIO_EXPORTACAO = c.getDiretorioExportacao();
        DIRETORIO_IMPORTACAO = c.getDiretorioImportacao();

    }

    /**
     * Marks each space-separated exam code in exames as sent, using one statement for every
     * update. Afterwards the updates go to Conexao.arquivaSQL, a message is fired and row 0 of the
     * equipment table is refreshed. Only the name, filial, interface, requisition, material and
     * rec_codigo arguments are read; enviarRequisicoes passes the tube number as rec_codigo. An
     * SQLException is logged and yields an empty string instead of the status text.
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {

        try {

            Statement st = Conexao.getStatement();
            ExamesUtil.anexarCodigoMaterial(exames.split(" "), mco_codigo);
            String exms[] = exames.split(" ");
            for (String s : exms) {
                int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, s, mco_codigo, rec_codigo);
                // A stored situation below 2 becomes 1 and anything else becomes 3, so 0 or 1
                // gives 1 while 2 gives 3.
                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, s, mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                // Child exams get the same situation, but only while curva was left true by
                // enviarRequisicoes for the current request.
                if (curva && !examesFilho.isEmpty()) {
                    for (String exame : examesFilho) {
                        BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, s, mco_codigo, exame, mco_codigo, rec_codigo, situacao < 2 ? 1 : 3);
                    }
                }
            }
            Conexao.fecharStatement(st);
            Conexao.arquivaSQL();

            fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
            this.equipamento.atualizarTabela(0);

            return "Enviando requisição de " + pac_nome;

        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            return "";
        }

    }

    /**
     * Treats message as a file path. It fires an exception event and returns null in four cases:
     * the file is missing, it cannot be read, it does not start with "H|" or lacks "OBX", or its
     * last line does not start with the "L|||" trailer. Otherwise it returns a status text. On
     * success the work goes to Conexao.arquivaSQL and the table is refreshed. On failure
     * Conexao.anulaSQL is called with its own errors swallowed, so the original failure is what
     * gets reported.
     */
    @Override
    public String parse(String message) {

        File file = new File(message);
        if (!file.exists()) {
            fireExcecaoEncontrada("Arquivo não localizado: " + message);
            return null;
        }

        String arquivo = "";
        try {
            arquivo = StringUtil.lerArquivoTexto(message);
        } catch (Exception e) {
            fireExcecaoEncontrada("Não foi possível ler o arquivo de resultados: " + message);
            return null;
        }

        if (!(arquivo.startsWith("H|") && (arquivo.indexOf("OBX") >= 0))) {
            fireExcecaoEncontrada("Arquivo de resultado inválido: " + message);
            return null;
        } else {
            // split drops trailing empty strings, so a file ending in a newline still has the
            // trailer as its last element. With CRLF endings each line keeps its \r, which
            // startsWith does not notice.
            String linhasArquivo[] = arquivo.split("\n");
            if (!linhasArquivo[linhasArquivo.length - 1].startsWith("L|||")) {
                fireExcecaoEncontrada("Arquivo de resultado incompleto: " + message);
                return null;
            } else {
                String mensagem = "";
                try {
                    if (parseArquivo(linhasArquivo)) {
                        Conexao.arquivaSQL();
                        fireAtualizarTabela();
                        return "Resultados recebidos com sucesso.";
                    } else {
                        try {
                            Conexao.anulaSQL();
                        } catch (Exception e) {
                        }

                        return "Erro ao realizar parse de dados recebidos do equipamento";
                    }
                } catch (Exception ex) {
                    try {
                        Conexao.anulaSQL();
                    } catch (Exception e) {
                    }

                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                    return "Erro ao realizar parse de dados recebidos do equipamento";
                }
            }
        }
    }

    /**
     * Walks the lines in order. H and L lines are skipped, each P line sets the sample being read,
     * and each OBR line followed by a result line carries one exam code and its value. contaLinha
     * is advanced inside the nested loop, so when that loop stops the outer loop resumes on the
     * next P or L line. It returns true once all lines are consumed; any failure reaches parse as
     * an exception.
     */
    private boolean parseArquivo(String[] linhasArquivo) throws Exception {

        int contaLinha = 0;
        String linha;
        // Both statements are passed to atualizarResultadoExame and are closed only after the
        // whole file has been processed.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        while (contaLinha < linhasArquivo.length) {

            linha = linhasArquivo[contaLinha];

            if (linha.startsWith("H|") || linha.startsWith("L|")) {
                contaLinha++;
                continue;
            }

            String requisicao = "";
            String filial = "";
            String tubo = "";
            String paciente = "";
            String alternativoExame = "";
            String resultadoExame = "";


            if (linha.startsWith("P|")) {
                String excecao = "";
                String linhaPaciente[] = linha.split("\\|");
                // A non-numeric sample id cannot be split into codes. Its results are still walked
                // with filial, requisicao and tubo set to "0", and excecao is appended to the
                // later not-found message.
                if (!Funcoes.isNumeric(linhaPaciente[2])) {
                    fireExcecaoEncontrada("Interfaceamento para a requisição inválida: " + linhaPaciente[2] + " [Requisicao não enviada pelo EVTEVEX]");
                    excecao = " [Requisicao não enviada pelo EVTEVEX]";
                    String tmp = linhaPaciente[2];
                    filial = "0";
                    requisicao = "0";
                    tubo = "0";
                } else {
                    String tmp = linhaPaciente[2];
                    // Splits the id in the layout enviarRequisicoes writes. With 2 filial digits
                    // and 6 requisicao digits, "0100012305" gives filial "01", requisicao "000123"
                    // and tubo "05". The tube takes every remaining digit; an id shorter than
                    // filial plus requisicao digits makes substring throw.
                    filial = tmp.substring(0, ParametrosGerais.getDigitosTuboFilial());
                    requisicao = tmp.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
                    tubo = tmp.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
                }
                //*********** paciente *******************************************
                if (linhaPaciente.length >= 6) {
                    paciente = linhaPaciente[5].replaceAll("\\^", " ");
                }
                //*****************************************************************

                contaLinha++;
                // Reading ahead after a P, OBR or result line stays within the array because parse
                // required the last line to be the L trailer, provided every OBR line is followed
                // by its result line.
                linha = linhasArquivo[contaLinha];


                while (linha.startsWith("OBR") && contaLinha < linhasArquivo.length) {

                    //*****************************************
                    alternativoExame = linha.split("\\|")[4];
                    // The exam code may end with the \r of a CRLF line ending, which would make
                    // the lookups below miss.
                    alternativoExame = alternativoExame.replaceAll("\r", "");
                    //*****************************************

                    contaLinha++;
                    linha = linhasArquivo[contaLinha];


                    //********** resultado exame *****************
                    resultadoExame = linha.split("\\|")[4];
                    // A bare "<" is joined with a numeric next field, so "<" and "5" become "< 5";
                    // any other value is stored as read.
                    if (!Funcoes.isNumeric(resultadoExame) && resultadoExame.equals("<")) {
                        String tmpRes = linha.split("\\|")[5];
                        if (Funcoes.isNumeric(tmpRes)) {
                            resultadoExame += " " + tmpRes;
                        }
                    }
                    //*****************************************

                    contaLinha++;
                    linha = linhasArquivo[contaLinha];


                    // Empty exam codes store nothing. Each continue below skips only that exam:
                    // linha has already moved past its result line, so the loop goes on with the
                    // next OBR.
                    if (!Funcoes.textoVazio(alternativoExame)) {

                        String int_codigo = getIntCodigo(filial, requisicao, tubo, alternativoExame);
                        if (int_codigo == null) {
                            fireExcecaoEncontrada("Interfaceamento do exame " + alternativoExame + " não encontrado para requisição " + filial + " " + requisicao + " " + tubo + excecao);
                            continue;
                        }

                        ExameMaterial e = getReqExameLIS(filial, int_codigo, requisicao, tubo, alternativoExame);
                        if (e == null) {
                            fireExcecaoEncontrada("Código LIS do exame " + alternativoExame + " não encontrado para requisição " + filial + " " + requisicao + " " + tubo);
                            continue;
                        }
                        // The stored result has decimal points turned into commas by arrumaValor.
                        atualizarResultadoExame(st, st2, filial, requisicao, tubo, e.getNomeExame(), e.getCodigoMaterial(), int_codigo, arrumaValor(resultadoExame));
                    }
                }
            } else {
                // linha não reconhecida: ignora para não repetir a mesma linha indefinidamente
                contaLinha++;
            }

        }   // end while
        Conexao.fecharStatement(st, st2);

        return true;
    }

    /**
     * Replaces every dot with a comma, so "12.5" becomes "12,5". The dot is escaped because
     * replaceAll takes a regular expression, where a bare dot would replace every character.
     */
    private String arrumaValor(String valor) {
        return valor.replaceAll("\\.", ",");
    }

    /**
     * The date range is not used. The user picks one result file with extension lis or txt,
     * starting in the import directory, and it goes through parse. The status text parse returns
     * is dropped, so outcomes show only through the events parse fires; exceptions are logged.
     */
    @Override
    public void buscarResultados(Date inicio, Date termino) {

        try {
            JFileChooser choose = ComponenteFactory.novoJFileChooser("Arquivo para importação", DIRETORIO_IMPORTACAO);
            // Removing the accept-all filter leaves the ChemWell filter as the only choice.
            choose.removeChoosableFileFilter(choose.getAcceptAllFileFilter());
            choose.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de Resultado do ChemWell", new String[]{"lis", "txt"}));
            if (choose.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                parse(choose.getSelectedFile().getPath());
            }

        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Only queues the request; nothing is written or updated until enviarRequisicoes runs. The
     * arguments reach the RequisicaoParaEnviar constructor in the same order.
     */
    public void adicionarRequisicaoParaEnviar(String filial, String requisicao, String tubo, String nomePaciente, String exames, String material, String codigoInterface) {
        if (requisicoesParaEnviar != null) {
            requisicoesParaEnviar.add(new RequisicaoParaEnviar(filial, requisicao, tubo, nomePaciente, exames, material, codigoInterface));
        }
    }

    /**
     * Builds one export file from every queued request. Each request gets a P line with its full
     * sample id and patient name, then one OBR line per distinct regular exam. Each curve entry
     * adds its own P and OBR pair with its own tube number. The header opens the text, and the L
     * trailer closes it with the number of distinct requisitions and the total line count. Each
     * request is marked through enviarRequisicao while the loop runs, before the file is written.
     * An empty queue does nothing; an exception is logged.
     */
    public void enviarRequisicoes() {
        if (requisicoesParaEnviar.size() > 0) {
            try {

                // The name is "E", then day, month, hour and minute at two digits each, then
                // ".lis". Only the bare name goes into configuracao; the directory is prepended
                // afterwards.
                String arquivo = "E" + Funcoes.formataData("ddMMHHmm", new java.util.Date()) + ".lis";
                configuracao.setArquivoExportacao(arquivo);
                arquivo = DIRETORIO_EXPORTACAO + System.getProperty("file.separator") + arquivo;

                // The port from getPortaCOM must be a PortaFILE; otherwise the cast throws and the
                // catch below logs it before any file is created.
                PortaFILE p = (PortaFILE) getPortaCOM();
                p.createFile(arquivo);

                ExameMaterial[] exa_lista;
                ExameMaterial[] alternativos = null;
                Map<String, List<ExameMaterial>> alternativosCurva;
                List<String> pacientes = new ArrayList<String>();

                int contadorLinhas = 0;
                int contadorRequisicoes = 0;
                int contadorExames = 0;
                StringBuilder texto = new StringBuilder();
                StringBuilder tmp;
                Statement st = Conexao.getStatement();


                // The header is counted as the first line of the file.
                texto.append("H|^~\\$||||||||||P|A.2|").append(Funcoes.formataData("yyyyMMddHHmmss", new java.util.Date())).append("\n");
                contadorLinhas++;


                for (RequisicaoParaEnviar req : requisicoesParaEnviar) {

                    //********************** código requisição *************************
                    String codigo = Funcoes.preencheZero(req.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                    // codigo is the zero-padded filial, requisicao and tubo. With 2, 6 and 2
                    // digits, filial "1", requisicao "123" and tubo "5" give "0100012305", the
                    // layout parseArquivo splits back.
                    codigo += Funcoes.preencheZero(req.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                    codigo += Funcoes.preencheZero(req.getTubo(), ParametrosGerais.getDigitosTuboTubo());

                    // Per-request state is reset here so that curve exams from an earlier request
                    // do not set curva or leave alternatives for this one.
                    curva = false;
                    alternativosCurva = null;
                    alternativos = null;
                    // cod drops the tube digits, "01000123" in the example above, so all tubes of
                    // one requisition count once in pacientes.
                    String cod = codigo.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
                    tmp = new StringBuilder();
                    String nome = req.getNomePaciente().trim();


                    // Names are cut to three words and joined with "^". Fewer than three words get
                    // a trailing "^", so "AAA BBB" becomes "AAA^BBB^", while "AAA BBB CCC DDD"
                    // becomes "AAA^BBB^CCC".
                    String[] nomeTemp = nome.split(" ");
                    //************ nome ************************************************************************
                    if (nomeTemp.length > 3) {
                        nome = nomeTemp[0] + " " + nomeTemp[1] + " " + nomeTemp[2];
                    }
                    nome = nome.replaceAll(" ", "^");
                    if (!nome.endsWith("^") && nomeTemp.length < 3) {
                        nome += "^";
                    }
                    //******************************************************************************************

                    String[] exms = req.getCodigosExames().split(" ");
                    // Handed to separaExamesCurva, then tested for emptiness to decide whether
                    // curve samples are built.
                    List<ExameMaterial> exa_listaCurva = new ArrayList<ExameMaterial>();

                    //***************** busca código material ********************************************************
                    exa_lista = ExamesUtil.anexarCodigoMaterial(exms, req.getCodigoMaterial());
                    //************************ curva **********************************************************
                    exa_lista = ExamesUtil.separaExamesCurva(req.getFilial(), req.getCodigoInterface(), req.getCodigoMaterial(), exa_lista, exa_listaCurva);
                    //***************************************************************************************


                    //********************** reflexo e exames **********************************************
                    if (exa_lista != null) {
                        exa_lista = ExamesUtil.desmembrarExames(st, req.getFilial(), req.getCodigoInterface(), exa_lista);
                        alternativos = ExamesUtil.getAlternativos(st, req.getFilial(), req.getCodigoInterface(), exa_lista);

                    }
                    //************************************************************************



                    ArrayList<ExameMaterial> temporario = new ArrayList<ExameMaterial>();
                    // Drops null entries, entries with an empty exam name and duplicates by
                    // equals, keeping first-seen order, so each exam gets one OBR line.
                    if (alternativos != null) {
                        for (ExameMaterial e : alternativos) {
                            if (e != null && !Funcoes.textoVazio(e.getNomeExame())) {
                                if (!temporario.contains(e)) {
                                    temporario.add(e);
                                }
                            }
                        }
                    }
                    // After this rebuild alternativos is an array again, possibly of length zero,
                    // so no P line is written for a request without regular exams.
                    alternativos = new ExameMaterial[temporario.size()];
                    for (int i = 0; i < temporario.size(); i++) {
                        alternativos[i] = temporario.get(i);
                    }



                    //******* lista resumida de exames
                    if (alternativos != null && alternativos.length > 0) {

                        // contadorRequisicoes numbers the P lines across the whole file, while
                        // contadorExames restarts at zero for every request.
                        contadorRequisicoes++;
                        if (!pacientes.contains(cod)) {
                            pacientes.add(cod);
                        }
                        tmp.append("P|").append(contadorRequisicoes).append("|").append(codigo).append("|||").append(nome).append("\n");
                        contadorLinhas++;
                    }

                    //********************* curva **********************************************
                    if (!exa_listaCurva.isEmpty()) {
                        // When curve exams are present, a single regular alternative is dropped so
                        // no OBR line is written for it; the P line above has already been added.
                        if (alternativos != null && alternativos.length == 1) {
                            alternativos = null;
                        }
                        alternativosCurva = ExamesUtil.getAlternativosCurva(req.getFilial(), req.getCodigoInterface(), req.getRequisicao(), req.getCodigoMaterial(), req.getTubo(), st, exa_listaCurva, null, false, examesFilho);
                    }
                    //**************************************************************************

                    //***************** exames ******************************************************
                    if (alternativos != null) {
                        for (ExameMaterial exa : alternativos) {
                            contadorExames++;
                            contadorLinhas++;
                            tmp.append("OBR").append("|").append(contadorExames).append("|||").append(exa.getNomeExame()).append("\n");
                            if (!pacientes.contains(codigo.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()))) {
                                pacientes.add(codigo.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()));
                            }
                        }
                    }
                    //***********************************************************************************
                    StringBuilder sample_id;
                    //********************* curva ***********************

                    if (alternativosCurva != null && alternativosCurva.size() > 0) {

                        sample_id = new StringBuilder();
                        // Left true for this request's enviarRequisicao call, which then also
                        // updates the child exams.
                        curva = true;
                        // Each curve key becomes its own sample: cod plus the key padded to the
                        // tube digits. Key "2" under "01000123" gives "0100012302", followed by
                        // one OBR line naming the first exam in that key's list.
                        for (String key : alternativosCurva.keySet()) {

                            sample_id.setLength(0);
                            sample_id.append(cod);

                            String tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());


                            contadorRequisicoes++;
                            if (!pacientes.contains(cod)) {
                                pacientes.add(cod);
                            }
                            contadorLinhas++;

                            tmp.append("P|").append(contadorRequisicoes).append("|").append(sample_id.append(tubo).toString()).append("|||").append(nome).append("\n");

                            contadorExames++;
                            contadorLinhas++;
                            tmp.append("OBR").append("|").append(contadorExames).append("|||").append(alternativosCurva.get(key).toArray(new ExameMaterial[alternativosCurva.get(key).size()])[0].getNomeExame()).append("\n");
                        }
                    }
                    //***************************************************

                    texto.append(tmp.toString());

                    //************* atualiza exame para enviado *********************
                    enviarRequisicao(req.getNomePaciente(), "", "", "", "", "", "", req.getFilial(), req.getCodigoInterface(), req.getRequisicao(), req.getCodigoMaterial(), req.getTubo(), req.getCodigosExames(), "N");
                    contadorExames = 0;
                }
                Conexao.fecharStatement(st);

                // The trailer counts itself. One request with two exams gives header, P and two
                // OBR lines, 4 in all, so the trailer reads "L|||1|5". pacientes holds distinct
                // requisitions without their tube digits.
                contadorLinhas++;
                texto.append("L|||").append(pacientes.size()).append("|").append(contadorLinhas).append("\n");

                // The text is written in one call after every request has been processed, so no
                // line goes to the port while the file is still being built.
                p.write(texto.toString());
                p.closeFile();

                // The queue and the child exams are cleared only when the file has been written.
                // After an exception they stay queued.
                requisicoesParaEnviar.clear();
                examesFilho.clear();
            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            }
        }
    }
}
