/*
 * Exchanges orders and results with a piece of laboratory equipment through text files in two
 * configured directories. enviarRequisicao builds one in-memory order per tube, expanding each
 * exam into child entries that carry an alternative code, a material and a tube. enviarArquivo
 * later writes every pending order to import.txt, updates each exam's status with value 1 and
 * empties the list. Result files in the import directory are read once their size stops changing,
 * queued to a ThreadRecebimento worker and moved to an importados subfolder. The worker hands each
 * queued text to parse, which stores one result per tab-separated line. The listener's own monitor
 * guards both the result queue and the directory scan, and ThreadBuscaResultados may repeat the
 * scan without end.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biosystemsa15;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaFILE;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.arquivo.InterfaceArquivoListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class InterfaceListener extends InterfaceArquivoListener {

    private InterfaceConfiguracao configuracao;
    /**
     * Both directories are copied from the first equipment configuration in the constructor:
     * results are read from the import directory and import.txt is written to the export
     * directory.
     */
    private String DIRETORIO_EXPORTACAO = "";
    private String DIRETORIO_IMPORTACAO = "";
    /**
     * Orders built by enviarRequisicao wait here until enviarArquivo writes them and clears the
     * list; an order whose build is rejected or fails with SQLException is never added.
     */
    private List<RequisicaoArquivo> requisicoesArquivos;
    /**
     * Worker that parses queued result texts; it is replaced by a fresh instance whenever it has
     * stopped, because a Thread object can be started only once.
     */
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();
    private ThreadBuscaResultados threadBuscaResultados;
    private boolean curva = false;
    
    
    /**
     * Progress counters shared by all instances: parse sets totalRegistros to the line count of a
     * message and raises registroAtual once per line, and buscarResultados resets both to zero
     * after queuing a file.
     */
    public static int registroAtual = 0;
    public static int totalRegistros = 0;

    public InterfaceListener() {
        
        // Only the first entry of Variaveis.equipamentos configures this listener.
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        this.configuracao = new InterfaceConfiguracao();
        this.configuracao.setDiretorioExportacao(c.getDiretorioExportacao());
        this.configuracao.setDiretorioImportacao(c.getDiretorioImportacao());
        this.configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
        DIRETORIO_EXPORTACAO = c.getDiretorioExportacao();
        DIRETORIO_IMPORTACAO = c.getDiretorioImportacao();
        requisicoesArquivos = new ArrayList();
        // The automatic search thread starts only when the configuration enables it; otherwise
        // results are imported only when buscarResultados is called from outside.
        if (configuracao.getBuscaAutomaticaResultados()) {
            threadBuscaResultados = new ThreadBuscaResultados(configuracao.getTempoBuscaResultados());
            threadBuscaResultados.start();
        }
    }

    @Override
    public void buscarResultados(Date inicio, Date termino) {

        // Delegates to the synchronized overload, so a manual search waits while an automatic
        // search holds the monitor.
        buscarResultados(inicio, termino, false);
    }

    /**
     * inicio and termino are not used. Every .TXT file present in the import directory is
     * processed. Synchronized so the automatic search and the "Resultado" button do not take the
     * same file while it is checked for stability.
     */
    public synchronized void buscarResultados(Date inicio, Date termino,boolean thread) {

        HashSet hashExame = new HashSet();
        
        // The extension is matched in any letter case, so both result.txt and RESULT.TXT are
        // taken.
        FilenameFilter filter = (File dir1, String name) -> name.toUpperCase().endsWith(".TXT");
        File file = new File(DIRETORIO_IMPORTACAO);
        // listFiles gives null when the path is not a readable directory; that case and an empty
        // folder both end in the no-files message below.
        File[] files = file.listFiles(filter);

        
        
        if (files != null && files.length > 0) {
            for (File f : files) {

                long tam = f.length();
                
                boolean isStable = false;
                
                // O tamanho é comparado depois de uma espera, para não ler o arquivo que o
                // equipamento ainda está gravando.
                for (int cont = 1; cont < 3; cont++) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag for the caller; the file stays unstable, so
                        // it is left in place for a later search.
                        Thread.currentThread().interrupt();
                        break;
                    }
                    if (tam == f.length()) {
                        isStable = true;
                        break;
                    }
                    tam = f.length();
                }
                if (isStable) {
                    try {
                        String texto = StringUtil.lerArquivoTexto(f);
                        
                        // A file shorter than 21 characters makes substring throw, which lands in
                        // the catch below before the text is queued or moved, so the file stays in
                        // the import directory.
                        String text = texto.substring(0,21);
                        
                        // Only queues the text; parsing runs on the ThreadRecebimento worker, so a
                        // parse error never prevents the file from being moved.
                        addListaRecebimento(texto);
                        hashExame.add(text);
                        
                        
                        registroAtual = 0;
                        totalRegistros = 0;
                        
                        String dir = DIRETORIO_IMPORTACAO;
                        // Builds importados/ beneath the import directory whether or not the
                        // configured path ends with a slash: /res and /res/ both give
                        // /res/importados/.
                        dir = dir.endsWith("/") ? DIRETORIO_IMPORTACAO +"importados/" : DIRETORIO_IMPORTACAO+"/importados/";
                        
                        File pasta = new File(dir);
                        if (!pasta.exists()){
                            pasta.mkdir();
                        }
                        
                        // The moved file and the copy both get a yyyyMMdd_HHmmss prefix and an
                        // underscore before the original name; each name takes its own new Date().
                        File novoArquivo = new File(dir + Funcoes.formataData("yyyyMMdd_HHmmss", new Date()) + "_" +f.getName());
                        
                        // A copy with _copia_ in its name is written before the move, so the
                        // content is kept even when the rename fails and the original is deleted.
                        StringUtil.escreverArquivoTexto(dir + Funcoes.formataData("yyyyMMdd_HHmmss", new Date()) +"_copia_"+ f.getName(), texto);
                        
                        // The file must leave the import directory, otherwise every later search
                        // would queue it again; when the rename fails it is deleted instead.
                        if (!f.renameTo(novoArquivo)) {
                            f.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The error is shown and the loop goes on to the next file.
                        Funcoes.mensagem(null, "Não foi possível importar os resultados, verifique o diretório de importação de resultados.\nMensagem: " + e.getMessage(), Funcoes.MENSAGEM_ERRO);
                    }
                }
            }
        }else fireMensagemEnviada("Sem arquivos para importar", 0, 10000);
    
    }

    /**
     * Delegates with no parameter map and an empty child tube, so the order's tube is rec_codigo.
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
        return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, exames, acao, null);
    }

    /**
     * Delegates with an empty child tube, so rec_codigo is used unless the map supplies a
     * codigoApoiado label.
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao, HashMap<String, String> mapaParametros) {
        return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, exames, acao, mapaParametros, "");
    }

    /**
     * Builds one RequisicaoArquivo and appends it to requisicoesArquivos; nothing is written to
     * disk here. It always returns null, and problems are reported through fireExcecaoEncontrada
     * or the error logger. Example: exames "GLI URE" with mco_codigo "3" gives two ExameMaterial
     * entries, each expanded below into child entries with their own alternative code, material
     * and tube.
     */
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao, HashMap<String, String> mapaParametros, String tuboFilho) {
        List<String> examesFilho = new ArrayList<>();
        // Action C adds nothing and returns at once.
        if (acao.equalsIgnoreCase("C")) {
            return null;
        }
        // One statement serves the curve lookup and is closed in finally on every path, including
        // the early returns inside the loop.
        Statement st = Conexao.getStatement();
        try {
            List<ExameMaterial> examesMateriais = new ArrayList<>();
            Map<String, List<ExameMaterial>> alternativos_curva = null;
            List<ExameMaterial> exa_listaCurva = new ArrayList<>();
            DescritorCodigoEtiqueta descritorCodigoEtiqueta = null;
            RequisicaoArquivo requisicaoArquivo = null;
            // With a non-empty codigoApoiado the order is described by that label's descriptor;
            // otherwise a non-empty child tube takes the place of rec_codigo as the order's tube.
            if (mapaParametros != null && !Funcoes.textoVazio(mapaParametros.get("codigoApoiado"))) {
                descritorCodigoEtiqueta = DescritorCodigoEtiqueta.getDescritor(mapaParametros.get("codigoApoiado"));
                requisicaoArquivo = new RequisicaoArquivo(fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, descritorCodigoEtiqueta);
            } else {
                requisicaoArquivo = new RequisicaoArquivo(fil_codigo, req_codigo, Funcoes.textoVazio(tuboFilho) ? rec_codigo : tuboFilho, mco_codigo, int_codigo);
            }

            // Exam names are split on single spaces; mco_codigo must be numeric, or new Integer
            // throws NumberFormatException, which the SQLException handler below does not catch.
            for (String exame : exames.split(" ")) {
                examesMateriais.add(new ExameMaterial(exame, new Integer(mco_codigo)));
            }
            for (ExameMaterial exame : examesMateriais) {
                exa_listaCurva.clear();
                examesFilho.clear();
                ExameRequisicaoArquivo exameaArquivo = new ExameRequisicaoArquivo(exame.getNomeExame());
                String exms[] = exame.getString().toString().split(" ");
                ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exms, mco_codigo);
                // separaExamesCurva moves this exam's curve exams into exa_listaCurva.
                exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);
                ExameMaterial[] alternativos = null;
                // exa_listaCurva is cleared at the start of each iteration, so it holds only this
                // exam's curve exams.
                if (!exa_listaCurva.isEmpty()) {
                    alternativos_curva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, st, exa_listaCurva, null, false, examesFilho);
                }
                
                // examesFilho is filled by getAlternativosCurva and cleared per exam, so only
                // curve exams take this curve branch.
                if (examesFilho != null && examesFilho.size() > 0) {
                    StringBuilder exe = new StringBuilder();
                    curva = true;
                    int rec_Filho = 0;
                    if (!Funcoes.textoVazio(tuboFilho)) {
                        rec_Filho = Integer.valueOf(tuboFilho);
                    }
                    // Each key of the curve map becomes the tube of one child entry, using the
                    // first ExameMaterial listed under that key for the code and the material.
                    for (String key : alternativos_curva.keySet()) {
                        ExameMaterial exameMatCurva = alternativos_curva.get(key).get(0);
                        ExameMaterial[] exameFilho = BDUtil.getExamesLIS(fil_codigo, int_codigo, exameMatCurva.getString());
                        String material = BDUtil.getExmEquipamentoMaterial(fil_codigo, exameFilho[0].getNomeExame(), mco_codigo, int_codigo);
                        ExameRequisicaoFilhoArquivo exameFilhoArquivo = new ExameRequisicaoFilhoArquivo(exameMatCurva.getString(), material, key);
                        exameaArquivo.addExameFilho(exameFilhoArquivo);
                    }
                }
                //// Adicionando exame(s) mas não curva ////
                else {
                    // A split exam sends one child per component. Each child needs an alternative
                    // code, and a missing code discards the whole order, including exams already
                    // processed, by returning before requisicoesArquivos is touched.
                    if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exame.getString(), mco_codigo)) {
                        ExameMaterial[] exameMaterialFilhos = BDUtil.getExamesFilhos(fil_codigo, int_codigo, exame.getString(), mco_codigo);
                        for (ExameMaterial exameFilho : exameMaterialFilhos) {
                            ExameRequisicaoFilhoArquivo exameFilhoArquivo = null;
                            // With guide grouping on, every requisition linked to req_codigo is
                            // checked. When several contain the exam, the child built for the last
                            // match is kept; when none does, the child stays null and is reported
                            // below.
                            if (ParametrosGerais.isAgruparGuiasInterface()) {
                                List<String> requisicoes = BDUtil.getReqMultiGuias(fil_codigo, req_codigo);
                                for (String req : requisicoes) {
                                    if (BDUtil.existeExame(fil_codigo, int_codigo, req, exame.getString(), exame.getCodigoMaterial(), rec_codigo)) {
                                        String codigoAlternativo = BDUtil.getExmCodigoAlternativo(fil_codigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial(), int_codigo);
                                        if (Funcoes.textoVazio(codigoAlternativo)) {
                                            fireExcecaoEncontrada(fil_codigo + req + rec_codigo + " - Nenhum exame enviado pois os exames não se encontram configurados.");
                                            return null;
                                        }
                                        String material = BDUtil.getExmEquipamentoMaterial(fil_codigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial(), int_codigo);
                                        String rec_kodigo = BDUtil.getExameDesmembradoTubo(fil_codigo, req, rec_codigo, int_codigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                        exameFilhoArquivo = new ExameRequisicaoFilhoArquivo(codigoAlternativo, material, rec_kodigo);
                                    }
                                }
                            } else {
                                String codigoAlternativo = BDUtil.getExmCodigoAlternativo(fil_codigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial(), int_codigo);
                                if (Funcoes.textoVazio(codigoAlternativo)) {
                                    fireExcecaoEncontrada(exameFilho.getNomeExame() + " - Nenhum exame enviado pois os exames não se encontram configurados.");
                                    return null;
                                }
                                String material = BDUtil.getExmEquipamentoMaterial(fil_codigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial(), int_codigo);
                                String rec_kodigo = BDUtil.getExameDesmembradoTubo(fil_codigo, req_codigo, rec_codigo, int_codigo, exameFilho.getNomeExame(), exameFilho.getCodigoMaterial());
                                exameFilhoArquivo = new ExameRequisicaoFilhoArquivo(codigoAlternativo, material, rec_kodigo);
                            }
                            // A child without a tube is not sent; it is reported, and the other
                            // children of the exam still go out.
                            if (exameFilhoArquivo != null && exameFilhoArquivo.getTubo() != null) {
                                exameaArquivo.addExameFilho(exameFilhoArquivo);
                            } else {
                                fireExcecaoEncontrada(String.format("Requisição com algum exame configurado incorretamente verifique %s %s %s [%s] ", fil_codigo, req_codigo, rec_codigo, exameFilho.getNomeExame()));
                            }
                        }
                    } else {
                        // A plain exam yields a single child with its alternative code and
                        // material, on the child tube if one was given or else on rec_codigo.
                        String codigoAlternativo = BDUtil.getExmCodigoAlternativo(fil_codigo, exame.getNomeExame(), mco_codigo, int_codigo);
                        if (Funcoes.textoVazio(codigoAlternativo)) {
                            fireExcecaoEncontrada(exame.getNomeExame() + " - Nenhum exame enviado pois os exames não se encontram configurados.");
                            return null;

                        }
                        String material = BDUtil.getExmEquipamentoMaterial(fil_codigo, exame.getNomeExame(), mco_codigo, int_codigo);
                        ExameRequisicaoFilhoArquivo exameFilhoArquivo = new ExameRequisicaoFilhoArquivo(codigoAlternativo, material, Funcoes.textoVazio(tuboFilho) ? rec_codigo : tuboFilho);
                        exameaArquivo.addExameFilho(exameFilhoArquivo);
                    }
                }
                requisicaoArquivo.addExame(exameaArquivo);
            }
            // Reached only when no exam was rejected; a SQLException anywhere above also leaves
            // the list unchanged.
            requisicoesArquivos.add(requisicaoArquivo);


        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        } finally {
            Conexao.fecharStatement(st);
        }
        return null;
    }

    /**
     * Returns the field itself, so changes made through it alter what enviarArquivo writes.
     */
    public List<RequisicaoArquivo> getRequisicoesArquivos() {
        return requisicoesArquivos;
    }

    /**
     * Writes every pending order to import.txt in the export directory, updates each exam's status
     * with value 1 and calls Conexao.arquivaSQL. Returns an empty string when nothing is pending,
     * the success text after writing, or the error text on any exception; in that last case the
     * list is not cleared, so the same orders are written again on the next call.
     */
    public String enviarArquivo() {
        try {
            if (!requisicoesArquivos.isEmpty()) {

                Statement st = Conexao.getStatement();
                String arquivo = "import.txt";
                arquivo = DIRETORIO_EXPORTACAO + "/" + arquivo;
                // getPortaCOM must return a PortaFILE here; any other port type throws
                // ClassCastException, which the catch below reports.
                PortaFILE p = (PortaFILE) getPortaCOM();
                
                p.createFile(arquivo, true);
                for (RequisicaoArquivo requisicaoArquivo : requisicoesArquivos) {
                    String fil_codigo = requisicaoArquivo.getFilCodigo();
                    String req_codigo = requisicaoArquivo.getReqCodigo();
                    String mco_codigo = requisicaoArquivo.getMcoCodigo();
                    String rec_codigo = requisicaoArquivo.getRecCodigo();
                    String int_codigo = requisicaoArquivo.getIntCodigo();
                    // The order's text gets a line separator only when it is non-empty, so an
                    // empty header adds no blank line.
                    p.write(!Funcoes.textoVazio(requisicaoArquivo.getTexto()) ? requisicaoArquivo.getTexto() + p.LINE : requisicaoArquivo.getTexto());
                    System.out.println(requisicaoArquivo.getTexto());
                    for (ExameRequisicaoArquivo exame : requisicaoArquivo.getExames()) {
                        System.out.println(exame.getExaCodigo());
                        String exaCodigo = exame.getExaCodigo();
                        // An exam with children updates its status once per child and per
                        // requisition from getReqMultiGuias, using the child's tube; for example,
                        // two children and three linked requisitions give six updates. Without
                        // children, the order's own tube is used.
                        if (!exame.getExamesFilhos().isEmpty()) {
                            for (ExameRequisicaoFilhoArquivo exameReqFilho : exame.getExamesFilhos()) {
                                List<String> requisicoes = BDUtil.getReqMultiGuias(fil_codigo, req_codigo);
                                for (String req : requisicoes) {
                                    atualizarSituacaoExame(st, fil_codigo, req, exameReqFilho.getTubo(), exaCodigo, mco_codigo, int_codigo, null, 1);
                                }
                            }
                        } else {
                            atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exaCodigo, mco_codigo, int_codigo, null, 1);
                        }
                    }
                }
                p.closeFile();
                // The list is cleared only after the file is closed and every status has been
                // updated.
                requisicoesArquivos.clear();
                Conexao.arquivaSQL();
                fireMensagemEnviada("Pedido(s) enviado(s) com sucesso", 0, 10000);
                fireAtualizarTabela();
            } else {
                return "";
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.toString() + "\n" + e.getMessage(), e.getStackTrace());
            return "Erro ao criar arquivo";
        }

        return "Arquivo criado com sucesso";
    }

    /**
     * Each line is tab-separated, with the label in column 0, the alternative exam code in column
     * 1 and the result in column 3. Lines that cannot be matched are reported and skipped. A
     * database or other error stops the remaining lines and returns the error text, while lines
     * already handled stay archived because arquivaSQL runs after each of them.
     */
    @Override
    public String parse(String message) {

        String[] linhas = message.split("\n");
        totalRegistros = linhas.length;
        for (String s : linhas) {
            System.out.println(s);
            registroAtual++;
            String linha[] = s.split("\t");
            String req_codigo = linha[0];
            String emi_alternativo = "";
            if (linha.length > 1){
               emi_alternativo = linha[1];
            }
            // A label of the wrong length is filled with '0' up to the combined filial, requisição
            // and tubo widths; for example, widths 2, 6 and 2 bring an 8-character label to 10
            // characters.
            if (req_codigo.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
                req_codigo = StringUtil.preencheString(req_codigo, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo(), '0', 1);
            }
            
            try{
               // The label must parse as a long, so a non-numeric label is reported and skipped
               // before any statement is opened.
               Long.parseLong(req_codigo);
            }catch(Exception ex){ 
               StringBuilder msg = new StringBuilder();
               msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ");
               msg.append(req_codigo);
               fireExcecaoEncontrada(msg.toString()); 
               continue;
            }
            
            // Two statements are opened per line and closed in finally, which also runs when the
            // continue statements below skip a line.
            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();
            try {
                
                DescritorCodigoEtiqueta descritorCodigoEtiqueta = DescritorCodigoEtiqueta.getDescritor(req_codigo);
                if (descritorCodigoEtiqueta == null) {
                    fireExcecaoEncontrada("Interfaceamento do exame "+emi_alternativo+" não encontrado para etiqueta: " + req_codigo);
                    continue;
                }
                String fil_codigo = Funcoes.preencheZero(descritorCodigoEtiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
                req_codigo = Funcoes.preencheZero(descritorCodigoEtiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
                String rec_codigo = Funcoes.preencheZero(descritorCodigoEtiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
                String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo,emi_alternativo);
                
                // A null code means no interfacing was found for this exam code on this tube, so
                // the line is skipped.
                if (int_codigo == null) {
                    fireExcecaoEncontrada("Interfaceamento do exame "+emi_alternativo+" não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                    continue;
                }
                
                ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
                
                if (exame == null) {
                    fireExcecaoEncontrada("Código LIS do exame "+emi_alternativo+" não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
                } else {
                    // A line with fewer than four columns throws here and, through the generic
                    // catch, ends the whole parse.
                    String resultado = linha[3];
                    // The decimal comma becomes a dot for arrendondaValor and is turned back
                    // afterwards; for example, 12,5 goes in as 12.5 and is stored in comma form.
                    resultado = resultado.replaceAll(",", "\\.");
                    resultado = arrendondaValor(resultado, fil_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo);
                    resultado = resultado.replaceAll("\\.", ",");
                    atualizarResultadoExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, resultado);
                    
                    fireMensagemEnviada("Resultado de exame recebido com sucesso para " + BDUtil.getNomePaciente(fil_codigo, req_codigo), 0, 10000);
                    // Archiving after each line keeps earlier results even if a later line fails.
                    Conexao.arquivaSQL();
                }
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                try {
                    // anulaSQL runs only for SQL errors; if it fails too, the same error text is
                    // still returned.
                    Conexao.anulaSQL();
                    return "Erro ao realizar parse de dados recebidos do equipamento";
                } catch (Exception e) {
                    return "Erro ao realizar parse de dados recebidos do equipamento";
                }
            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                return "Erro ao realizar parse de dados recebidos do equipamento";
            } finally {
                Conexao.fecharStatement(st, st2);
            }

        }
        return "Resultados recebidos com sucesso";
    }
    
    /**
     * Calls buscarResultados again and again with a 100 ms pause. Any exception, including an
     * interrupt during sleep, is printed and the outer loop starts over, so the thread never ends.
     */
    class ThreadBuscaResultados extends Thread {

        private int tempo;

        public ThreadBuscaResultados(int tempo) {
            this.tempo = tempo;
        }

        @Override
        public void run() {
            while (true) {
                try {
                    while(true){
                    System.out.println("Buscando...");
                    // Each call waits for the listener's monitor, so it never overlaps a manual
                    // search, and the one-second stability waits run with that monitor held.
                    buscarResultados(null, null,true);
                    sleep(100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
           
        }
    }
    
    
    
    /**
     * Holding the listener's monitor means this append and the worker's empty check never
     * interleave: a message goes either to a worker that will still read it or to a new one.
     */
    private synchronized void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
        restartThreadRecebimento();
    }

    private void restartThreadRecebimento() {
        // A running worker that has not marked itself finished will still read its list, which
        // already holds the new message, so nothing more is needed.
        if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.terminado) {
            return;
        } else if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.terminado)) {
            List<String> lista = threadRecebimento.getListaRecebimento();
            threadRecebimento = new ThreadRecebimento();
            threadRecebimento.addListaRecebimentos(lista);
        }
        if (threadRecebimento != null) {
            threadRecebimento.start();
        }
    }
    
    class ThreadRecebimento extends Thread {

        /**
         * Appended under addListaRecebimento and drained under synchronized
         * (InterfaceListener.this), so the listener's monitor guards it.
         */
        private ArrayList<String> listaRecebimento = new ArrayList<>();
        /**
         * Set under the monitor just before run exits on an empty list; an exception ends the
         * thread without setting it, and isAlive catches that case.
         */
        private boolean terminado = false;

        public ThreadRecebimento() {
        }

        public List<String> getListaRecebimento() {
            return listaRecebimento;
        }
        
        public void addListaRecebimento(String message) {
            this.listaRecebimento.add(message);
        }
        
        public void addListaRecebimentos(List<String> messages) {
            this.listaRecebimento.addAll(messages);
        }

        @Override
        public void run() {
            try {
                while (true) {
                    String message;
                    // Only the empty check and the removal hold the lock; parse runs outside it.
                    synchronized (InterfaceListener.this) {
                        if (listaRecebimento.isEmpty()) {
                            terminado = true;
                            break;
                        }
                        System.out.println("\nResultados para processar - " + listaRecebimento.size());
                        message = listaRecebimento.remove(0);
                    }
                    parse(message);
                    Conexao.arquivaSQL();
                    sleep(100);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    
}
