/*
 * Runs as a low-priority background thread that moves integration data for one branch to and from
 * a remote server. The constructor checks the configuration through testaParametros, which sets
 * parar when anything is missing so that run() never loops. It then makes sure the directory ends
 * in "/", creates its "importados" subfolder and prunes old logs. Each pass of run() writes
 * pending log rows into a new numbered .thw file and marks them exported, opens a Cliente, resends
 * unsent files, requests files and imports those received in sequence, then sleeps. Progress text
 * goes to registered MensagensIntegracaoListener instances, and other threads steer the loop
 * through parar(), setAguardar and isIntegrandoDados.
 */
package evtevex.integracao.servidor.remover;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.DadosIntegracaoFilial;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.io.File;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;

public class ExportaIntegracao extends Thread {

    /**
     * Stop flag checked only at the top of the loop in run(), so a stop takes effect after the
     * current pass, including any sleep it is in.
     */
    private boolean parar = false;
    /**
     * True while a pass is exchanging or importing data, and reset on every exit path of a pass;
     * other threads read it through isIntegrandoDados.
     */
    private boolean integrandoDados = false;
    /**
     * While true, each loop turn only sleeps one second, skipping the overdue check and all
     * transfer work.
     */
    private boolean aguardar = false;
    private final String IMAGEM_OFF = "enviando_internet_off.gif";
    private final String IMAGEM_ON = "enviando_internet_on.gif";
    private final String IMAGEM_ERRO = "enviando_internet_erro.gif";
    private ArrayList<MensagensIntegracaoListener> listener = new ArrayList<>();
    /**
     * Branch row loaded by validarDadosFilial and reloaded at the start of every active pass; it
     * stays null when the first lookup fails, and testaParametros then stops the thread.
     */
    private DadosIntegracaoFilial dados;
    /**
     * Set after each pass that finishes without an exception; while the hour difference from it is
     * positive, every loop turn raises the overdue alert.
     */
    private Date ultimaTentativaValida = new Date();

    public ExportaIntegracao() {
        super("Thread ExportaIntegracao");
        setPriority(MIN_PRIORITY);
        // Failed checks only set parar, so the rest of the constructor still runs and the thread
        // can still be started, ending at once.
        testaParametros();
        // Writes back to the shared static path so every later concatenation such as path +
        // "importados" or path + file name yields a valid path, e.g. "/dados/int" becomes
        // "/dados/int/".
        if (!Variaveis.estacaoPathIntegracao.endsWith("/")) {
            Variaveis.estacaoPathIntegracao += "/";
        }
        fireMensagensIntegracaoListener("Usando diretório: " + Variaveis.estacaoPathIntegracao);
        // Received files are moved here after import; if the folder cannot be created the
        // constructor returns before pruning the logs.
        if (!Funcoes.diretorioExiste(Variaveis.estacaoPathIntegracao + "importados")) {
            File f = new File(Variaveis.estacaoPathIntegracao + "importados");
            if (!f.mkdir()) {
                fireMensagensIntegracaoListener("Erro ao criar o diretório de arquivos importados");
                ErrorLogger.mostraMensagem(null, "Erro ao criar o diretório de arquivos importados", null, "ExportaIntegracao (123)");
                return;
            }
        }
        fireMensagensIntegracaoListener("Importando arquivos para " + Variaveis.estacaoPathIntegracao);
        Statement st = Conexao.getStatement();
        try {
            // The old-log cleanup is closed with arquivaSQL; on SQLException anulaSQL is tried and
            // its own failure ignored before the error is shown.
            IntegracaoUtil.removeLogsAntigos(st);
            Conexao.arquivaSQL();
        } catch (SQLException e) {
            try {
                Conexao.anulaSQL();
            } catch (Exception e1) {
            }
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExportaIntegracao (51)");
            return;
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Checks run in order and the first one that fails sets the error icon, hint and message and
     * stops the thread; the branch lookup happens only when the server IP, the branch number and
     * the directory are all present. The directory is tested here before the constructor appends
     * the trailing "/".
     */
    private void testaParametros() {
        boolean isIP = !Funcoes.textoVazio(ParametrosGerais.getIpIntegracao());
        if (!isIP) {
            Laboratorio.setIconeEstacao(ImagemUtils.carregaImagemEvtevex(IMAGEM_ERRO));
            Laboratorio.setHintEstacao("Nenhum servidor de integrações foi configurado");
            fireMensagensIntegracaoListener("Nenhum servidor de integrações foi configurado");
            parar = true;
        } else if (Variaveis.estacaoFilialIntegracao == -1) {
            Laboratorio.setIconeEstacao(ImagemUtils.carregaImagemEvtevex(IMAGEM_ERRO));
            Laboratorio.setHintEstacao("Nenhuma filial informada para geração de arquivos de integração");
            fireMensagensIntegracaoListener("Nenhuma filial informada para geração de arquivos de integração");
            parar = true;
        } else if (Funcoes.textoVazio(Variaveis.estacaoPathIntegracao) || !Funcoes.diretorioExiste(Variaveis.estacaoPathIntegracao)) {
            Laboratorio.setIconeEstacao(ImagemUtils.carregaImagemEvtevex(IMAGEM_ERRO));
            Laboratorio.setHintEstacao("O diretório para exportação de dados não foi encontrado");
            fireMensagensIntegracaoListener("O diretório para exportação de dados não foi encontrado");
            parar = true;
        } else {
            validarDadosFilial();
            if (dados == null) {
                parar = true;
            } else if (!dados.isIntegraDados()) {
                Laboratorio.setIconeEstacao(ImagemUtils.carregaImagemEvtevex(IMAGEM_ERRO));
                Laboratorio.setHintEstacao("A filial selecionada não participa de integração de dados");
                fireMensagensIntegracaoListener("A filial selecionada não participa de integração de dados");
                parar = true;
            }
        }
    }

    /**
     * On SQLException dados keeps its previous value, so a failed reload during run() leaves the
     * last known branch data in use; the statement is closed on every path.
     */
    private void validarDadosFilial() {
        Statement st = Conexao.getStatement();
        try {
            dados = IntegracaoUtil.buscaDadosFilial(st, String.valueOf(Variaveis.estacaoFilialIntegracao));
        } catch (SQLException ex) {
            fireMensagensIntegracaoListener("Erro ao buscar dados da filial \n" + ex.getMessage());
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ExportaIntegracao (112)");
            return;
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    public boolean isIntegrandoDados() {
        return integrandoDados;
    }

    /**
     * Only sets the flag and does not interrupt a sleep, so the thread can keep sleeping for up to
     * the configured wait before it ends.
     */
    public void parar() {
        parar = true;
        fireMensagensIntegracaoListener("Solicitado parada");
    }

    public void setAguardar(boolean b) {
        aguardar = b;
        fireMensagensIntegracaoListener("Pedido de aguarde: " + (b ? "Sim" : "Não"));
    }

    @Override
    public void run() {
        int tempoEspera;
        // Passed straight to Thread.sleep, so it is read as milliseconds.
        tempoEspera = Variaveis.estacaoTempoIntegracao;
        String tipoIntegracao = ParametrosGerais.getTipoIntegracao();
        // Remembers whether the last connection succeeded; the SQLException handler reads it, and
        // both of its branches end in parar().
        boolean clienteConectado = true;
        // Type "N" stops the thread before the first pass; the type string is also the first
        // character of every generated file name.
        if (tipoIntegracao.equals("N")) {
            Laboratorio.setIconeEstacao(ImagemUtils.carregaImagemEvtevex(IMAGEM_ERRO));
            Laboratorio.setHintEstacao("A filial não está configurada para enviar/receber arquivos");
            fireMensagensIntegracaoListener("A filial não está configurada para enviar/receber arquivos");
            parar();
        }
        fireMensagensIntegracaoListener("Tempo: " + Variaveis.estacaoTempoIntegracao + "      Tipo:" + tipoIntegracao);
        Cliente cliente = null;
        // Counts loop turns spent waiting on a busy client; it is reset for each new client but
        // keeps counting through the post-transfer wait.
        int tentativasRecebimento = 0;
        while (!parar) {

            // The continue skips the rest of the turn; if the sleep throws, the turn falls through
            // into a normal pass.
            if (aguardar) {
                fireMensagensIntegracaoListener("Aguardando...");
                try {
                    this.sleep(1000);
                    continue;
                } catch (Exception e) {
                    fireMensagensIntegracaoListener(e.getMessage());
                }
            }
            if (Funcoes.diferencaEmHoras(ultimaTentativaValida, new Date()) > 0) {
                Statement st2 = Conexao.getStatement();
                try {
                    // The alert goes from the logged-in user to that same user, and repeats each
                    // turn until a pass completes and resets ultimaTentativaValida.
                    evtevex.mensagens.NovaMensagem.enviarMensagem(st2, Variaveis.login, Variaveis.login, "Integração", "Verifique a integração, pois a mesma esta sem integrar a muito tempo", false);
                    evtevex.mensagens.VerificaMensagens.mostraErro(Laboratorio.getInstancia(), "Verifique a integração, muito tempo sem integrar");
                } catch (Exception e) {
                    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "ExportaIntegracao (190)");
                } finally {
                    Conexao.fecharStatement(st2);
                }
            }
            // If the previous client is still busy, this turn does no transfer work; after more
            // than 200 such turns the client is forced closed.
            if (cliente != null && cliente.isConectado() && (cliente.isRecebendoArquivos() || cliente.isPedindoArquivos() || cliente.isImportando() || cliente.isFechando())) {
                fireMensagensIntegracaoListener("Cliente recebendo ou pedindo ou importando ou fechando");
                tentativasRecebimento++;
                if (tentativasRecebimento > 200) {
                    fireMensagensIntegracaoListener("Tentativas de conexão atingida, finalizando cliente");
                    cliente.forcarFecharCliente();
                }
            } else {
                // Reload so the sequence counters below match the database rather than an earlier
                // pass.
                validarDadosFilial();
                integrandoDados = true;
                Laboratorio.setIconeEstacao(ImagemUtils.carregaImagemEvtevex(IMAGEM_ON));
                Statement st = Conexao.getStatement();
                ArrayList<String> arquivosParaEnviar = new ArrayList<>();
                String filial = String.valueOf(Variaveis.estacaoFilialIntegracao);
                fireMensagensIntegracaoListener("Pesquisando arquivos anteriores para enviar");
                // Fills the list with earlier files that were never sent, so they are resent on
                // this connection along with any new file.
                IntegracaoUtil.pesquisaArquivosNaoEnviadosAutomatico(ParametrosGerais.getTipoIntegracao(), filial, Variaveis.estacaoPathIntegracao, arquivosParaEnviar);
                fireMensagensIntegracaoListener(arquivosParaEnviar.size() + " arquivos para enviar ");
                if (arquivosParaEnviar.size() > 0) {
                    for (String s : arquivosParaEnviar) {
                        fireMensagensIntegracaoListener("Enviar: " + s);
                    }
                }
                try {
                    fireMensagensIntegracaoListener("Pesquisando logs para enviar");
                    Registro[] registros = IntegracaoUtil.getLogParaEnviar(st, filial, null, 380);
                    // The new file number follows the last generated one, e.g. last 41 gives 42;
                    // the same number goes into the file name, the branch XML and each exported
                    // log row.
                    long novoEnvio = dados.getUltimaIntegracaoGerada() + 1;
                    if (registros != null && registros.length > 0) {
                        fireMensagensIntegracaoListener(String.valueOf(registros.length) + " registros selecionados para enviar");
                        String corpo = IntegracaoUtil.registroParaTexto(registros, null, null);
                        String corpoCompactado = IntegracaoUtil.xmlParaEnviar(st, Integer.parseInt(filial), novoEnvio, registros[0].getInt("off_codigo"), corpo, null);
                        // Name is the integration type, the branch code padded to 3 characters and
                        // the file number padded to 8, ending in ".thw".
                        String arquivo = tipoIntegracao + Funcoes.preencheZero(String.valueOf(dados.getCodigo()), 3) + Funcoes.preencheZero(novoEnvio, 8) + ".thw";
                        // On a write failure the thread is stopped and the continue leads to the
                        // loop test, which sees parar; the finally block still closes the
                        // statement.
                        if (!StringUtil.escreverArquivoTexto(Variaveis.estacaoPathIntegracao + arquivo, corpoCompactado)) {
                            evtevex.mensagens.VerificaMensagens.mostraErro(Laboratorio.getInstancia(), "Erro ao criar o arquivo para envio da integração, comunicação interrompida");
                            Laboratorio.setHintEstacao("Erro ao criar o arquivo para envio da integração, comunicação interrompida");
                            parar();
                            continue;
                        } else {
                            // The earlier search may already have listed this file, so it is added
                            // only once and not sent twice.
                            if (!arquivosParaEnviar.contains(arquivo)) {
                                arquivosParaEnviar.add(arquivo);
                            }
                            StringBuilder buf = new StringBuilder();
                            /* ATUALIZA NA ESTAÇÃO O CODIGO DA ULTIMA INTEGRACAO GERADA */
                            buf.delete(0, buf.length());
                            buf.append("update filiais_postocoleta set fil_integracaogerada = '");
                            // The branch keeps its last generated number inside an XML value; it
                            // is escaped with textoLiteralSQL so quotes in the XML cannot end the
                            // SQL string literal.
                            String novoXML = IntegracaoUtil.atualizarXMLUltimaIntegracao(dados.getXmlUltimaIntegracaoGerada(), String.valueOf(dados.getCodigo()), String.valueOf(novoEnvio));
                            buf.append(textoLiteralSQL(novoXML)).append("' where fil_codigo = ").append(dados.getCodigo());
                            Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
                            fireMensagensIntegracaoListener("Ultima integracao gerada: " + novoEnvio);
                            // Keeps the in-memory counter in step with the row just updated.
                            dados.setUtimaIntegracaoGerada(novoEnvio);
                            fireMensagensIntegracaoListener("Atualizando logs como enviados");
                            // Each sent row is marked exported and tagged with the file number,
                            // matched on its origin branch, destination branch and log code.
                            for (Registro r : registros) {
                                buf.delete(0, buf.length());
                                buf.append("update logoffline set off_exportado = true, off_codigoarquivo = ").append(novoEnvio);
                                buf.append(" where fil_codigo = ").append(r.getInt("fil_codigo"));
                                buf.append(" and fil_coddestino = ").append(r.getInt("fil_coddestino"));
                                buf.append(" and off_codigo = ").append(r.getInt("off_codigo"));
                                Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
                            }
                            fireMensagensIntegracaoListener("Logs atualizados");
                        }
                    }
                    // A still-connected client from the previous pass is closed before a fresh one
                    // replaces it.
                    if (cliente != null && cliente.isConectado()) {
                        cliente.fecharCliente();
                    }
                    cliente = new Cliente();
                    tentativasRecebimento = 0;
                    Laboratorio.setHintEstacao("Tentando conectar");
                    fireMensagensIntegracaoListener("Tentando conectar");
                    cliente.conectar(ParametrosGerais.getIpIntegracao());
                    Laboratorio.setHintEstacao("Conectado, selecionando arquivos");
                    fireMensagensIntegracaoListener("Conectado, selecionando arquivos");
                    clienteConectado = cliente.isConectado();
                    if (clienteConectado) {
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                        }
                    }
                    Laboratorio.setHintEstacao("Reenviando " + String.valueOf(arquivosParaEnviar.size()) + " arquivo(s)");
                    // Files go in list order, the new file last unless the search had already
                    // found it; nothing is sent when the connection failed.
                    if (arquivosParaEnviar.size() > 0 && cliente.isConectado()) {
                        for (String s : arquivosParaEnviar) {
                            fireMensagensIntegracaoListener("Enviando arquivo " + s);
                            cliente.enviarArquivo(Variaveis.estacaoPathIntegracao + s);
                        }
                    }
                    Laboratorio.setHintEstacao("Requisitando arquivos para a matriz");
                    fireMensagensIntegracaoListener("Requisitando arquivos para a matriz");
                    // After asking for files, the thread polls every 50 ms and ends the wait only
                    // when the client is neither requesting nor receiving.
                    if (cliente.isConectado()) {
                        fireMensagensIntegracaoListener("Pedindo arquivos");
                        cliente.pedirArquivos(String.valueOf(dados.getCodigo()));
                        while (cliente.isPedindoArquivos() || cliente.isRecebendoArquivos()) {
                            fireMensagensIntegracaoListener("Aguardando liberacao do servidor: " + (cliente.isPedindoArquivos() ? "Pedindo" : "Recebendo"));
                            Laboratorio.setIconeEstacao(ImagemUtils.carregaImagemEvtevex(IMAGEM_OFF));
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                            }
                        }
                        Laboratorio.setIconeEstacao(ImagemUtils.carregaImagemEvtevex(IMAGEM_ON));
                    }

                    // Only when the client has neither imported nor is importing: it is told not
                    // to import, and this thread imports the received files itself.
                    if (cliente.isConectado() && !cliente.isImportando() && !cliente.importouArquivos()) {
                        fireMensagensIntegracaoListener("Marcando para não importar arquivos, apenas integrar");
                        cliente.setNaoImportarArquivos(true);
                        // Importa dados que foram recebidos do servidor cliente
                        integraArquivosRecebidos(dados, st);
                    }
                    Laboratorio.setIconeEstacao(ImagemUtils.carregaImagemEvtevex(IMAGEM_OFF));
                    // Executa este comando para assegurar que as conexoes 
                    // do pool nao possuirão transações pendentes
                    Conexao.arquivaSQL();
                    try {
                        // Waits one minute, then checks the client every 100 ms; past 1200 checks,
                        // about two more minutes, it notifies the server and drops the client
                        // without closing it.
                        this.sleep(1000 * 60);
                        if (cliente.isConectado()) {
                            while (cliente.isRecebendoArquivos() || cliente.isImportando() || cliente.isPedindoArquivos()) {
                                fireMensagensIntegracaoListener("Aguardando processo de importação/recebimento finalizar..." + tentativasRecebimento);
                                this.sleep(100);
                                tentativasRecebimento++;
                                if (tentativasRecebimento > (12 * 100)) {
                                    fireMensagensIntegracaoListener("Interrompendo envio de arquivo, conexão fechada");
                                    cliente.avisarServidorQueTerminou(String.valueOf(dados.getCodigo()));
                                    cliente = null;
                                    integrandoDados = false;
                                    tentativasRecebimento = 0;
                                    break;
                                }
                            }
                            fireMensagensIntegracaoListener("Avisa servidor que terminou o processamento");
                            // After the break above the client is null, so the server is not
                            // notified a second time.
                            if (cliente != null) {
                                cliente.avisarServidorQueTerminou(String.valueOf(dados.getCodigo()));
                                cliente.fecharCliente();
                            }
                        }
                        integrandoDados = false;
                        fireMensagensIntegracaoListener("Aguardando próxima conexão...");
                        // An interrupt during any of these sleeps is ignored, and the pass still
                        // counts as complete.
                        this.sleep(tempoEspera);
                    } catch (InterruptedException e) {
                    }
                    ultimaTentativaValida = new Date();
                } catch (SQLException ex) {
                    integrandoDados = false;
                    Laboratorio.setIconeEstacao(ImagemUtils.carregaImagemEvtevex(IMAGEM_ERRO));
                    Laboratorio.setHintEstacao(ex.getMessage());
                    fireMensagensIntegracaoListener(ex.getMessage());
                    evtevex.mensagens.VerificaMensagens.mostraErro(Laboratorio.getInstancia(), "Erro ao conectar no servidor de integração");
                    if (clienteConectado) {
                        if (cliente != null) {
                            cliente.fecharCliente();
                        }
                        parar();
                    } else if (!clienteConectado) {
                        parar();
                    }
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ExportaIntegracao (362)");
                    try {
                        fireMensagensIntegracaoListener("Cliente paralisado");
                        this.sleep(tempoEspera);
                    } catch (InterruptedException e) {
                    }
                } catch (Exception ex) {
                    integrandoDados = false;
                    Laboratorio.setIconeEstacao(ImagemUtils.carregaImagemEvtevex(IMAGEM_ERRO));
                    Laboratorio.setHintEstacao(ex.getMessage());
                    fireMensagensIntegracaoListener(ex.getMessage());
                    String mensagem = ex.getMessage();
                    // The lower-cased message must contain "refused" at a position above 0 to be
                    // replaced by the friendlier text.
                    if (mensagem != null && mensagem.toLowerCase().indexOf("refused") > 0) {
                        mensagem = "O servidor não respondeu a conexão";
                    }
                    evtevex.mensagens.VerificaMensagens.mostraErro(Laboratorio.getInstancia(), "Erro na integração (" + mensagem + ")");
                    try {
                        fireMensagensIntegracaoListener("Aguardando próxima conexão, após erro...");
                        this.sleep(tempoEspera);
                    } catch (InterruptedException e) {
                    }
                } finally {
                    // Runs on every exit from the pass, including the continue after a failed file
                    // write.
                    Conexao.fecharStatement(st);
                }
            }
        }
    }

    /**
     * Imports files of the opposite type to this station's own: type "M" imports "F" files, and
     * any other type imports "M" files. Files are taken in list order, each checked by
     * validaSequencialArquivo; the first failure throws to run(), leaving later files unprocessed,
     * and imported files are moved to "importados".
     */
    private void integraArquivosRecebidos(DadosIntegracaoFilial d, Statement st) throws Exception {
        integrandoDados = true;
        String importarTipo = ((ParametrosGerais.getTipoIntegracao().equalsIgnoreCase("M")) ? "F" : "M");
        ArrayList<String> importar = IntegracaoUtil.selecionarArquivosParaImportar(importarTipo, String.valueOf(d.getCodigo()), Variaveis.estacaoPathIntegracao,
                d.getUltimaIntegracaoRecebida(), false, null, StringUtil.getCharsetIntegracao(ParametrosLocais.getParametro("codificacaoIntegracaoOffline")));
        if (importar.size() == 0) {
            fireMensagensIntegracaoListener("Sem arquivos para integrar");
            integrandoDados = false;
            return;
        }
        boolean sucesso = true;
        String arquivoComErro = "";
        for (String s : importar) {
            fireMensagensIntegracaoListener("Integrando " + s);
            Registro registroArquivo = validaSequencialArquivo(s, d);
            // A file counts as good only if it was read and carries no "erroImportacao" field,
            // whether that field was set by the sequence check or came from the file reader.
            sucesso = ((registroArquivo != null) && !registroArquivo.possuiCampo("erroImportacao"));
            if (sucesso) {
                String versao = registroArquivo.getString("versao");
                // Rows are applied only when "data" holds a Registro array; otherwise the file is
                // still reported finished and moved.
                if (registroArquivo.getValor("data") instanceof Registro[]) {
                    IntegracaoUtil.processaVersao100((Registro[]) registroArquivo.getValor("data"), st, d, registroArquivo.getString("arquivo"), null, null);
                }
                fireMensagensIntegracaoListener("Importação do arquivo " + s + " finalizada.");
                // A failed move is only reported, so the file remains in the main directory.
                if (!IntegracaoUtil.moveArquivo(s, "importados", null)) {
                    fireMensagensIntegracaoListener("Erro ao renomear o arquivo já importado " + s);
                }
            } else {
                fireMensagensIntegracaoListener("Importação parada por erro ao importar o arquivo " + s);
                evtevex.mensagens.VerificaMensagens.mostraErro(Laboratorio.getInstancia(), "Importação parada por erro ao importar o arquivo " + s);
                integrandoDados = false;
                // Lança uma exceção, tratada em run()
                if ((registroArquivo != null) && registroArquivo.possuiCampo("erroImportacao")) {
                    throw new Exception(registroArquivo.getString("erroImportacao"));
                }
                throw new Exception("Erro ao importar o arquivo " + s);
            }
        }
        integrandoDados = false;
    }

    private Registro validaSequencialArquivo(String arquivo, DadosIntegracaoFilial filial) throws Exception {
        // Takes characters 5 to 11 of the name; for a name built like the one in run(), such as
        // "M00700000042.thw", that is "0000042", parsed as 42, and the file is accepted only if
        // the last received number is 41.
        long proximaIntegracao = Long.parseLong(arquivo.substring(5, 12));
        if (filial.getUltimaIntegracaoRecebida() != (proximaIntegracao - 1)) {
            Registro r = new Registro();
            r.setValor("erroImportacao", "Arquivo seguencial incorreto, esperado " + (proximaIntegracao - 1));
            return r;
        }
        String dir = Variaveis.estacaoPathIntegracao;
        if (!dir.endsWith("/")) {
            dir += "/";
        }
        return IntegracaoUtil.arquivoRecebidoParaRegistro(StringUtil.lerArquivoTexto(dir + arquivo), StringUtil.getCharsetIntegracao(ParametrosLocais.getParametro("codificacaoIntegracaoOffline")));
    }

    /**
     * Doubles each single quote for use inside a SQL string literal, e.g. a'b becomes a''b; null
     * yields an empty string.
     */
    private static String textoLiteralSQL(String valor) {
        if (valor == null) {
            return "";
        }
        return valor.replace("'", "''");
    }

    /**
     * Duplicates, as judged by equals, are ignored, so a listener is never called twice for one
     * message.
     */
    public void addMensagensIntegracaoListener(MensagensIntegracaoListener l) {
        if (!listener.contains(l)) {
            listener.add(l);
        }
    }

    public void removeMensagensIntegracaoListener(MensagensIntegracaoListener l) {
        if (listener.contains(l)) {
            listener.remove(l);
        }
    }

    /**
     * Listeners run on the calling thread, which is the worker thread inside run() but the
     * caller's own thread for parar() and setAguardar.
     */
    private void fireMensagensIntegracaoListener(String mensagem) {
        for (MensagensIntegracaoListener l : listener) {
            l.mensagemEnviada(mensagem);
        }
    }
}
