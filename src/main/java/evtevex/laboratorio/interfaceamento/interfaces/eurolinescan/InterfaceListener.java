/*
 * Imports result files for a fixed exam code, "IGG", from a watched folder. A Swing timer checks
 * the configured import directory every 30 seconds and hands each file with an "xml" extension to
 * parse. parse reads the file as text and groups its lines in fours. Each group is joined with
 * commas and goes to processaResultado, which builds a map from field name to result value;
 * registraResultado then writes that map to the exam through the inherited atualizarDadosExame. A
 * processed file is moved into an "Importado" subfolder. The executando flag keeps the timer from
 * starting a scan while parse is still running.
 */
package evtevex.laboratorio.interfaceamento.interfaces.eurolinescan;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.arquivo.InterfaceArquivoListener;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.Timer;

public class InterfaceListener extends InterfaceArquivoListener {

    /**
     * Read once, at construction, from the first entry of Variaveis.equipamentos; its import
     * directory is both the folder the timer scans and the parent of the "Importado" folder.
     */
    private ConfiguracaoSerial configuracao = Variaveis.equipamentos.get(0);

    /**
     * The exam alternative code used to find the LIS exam for every result in a file.
     */
    public static final String NOME_EXAME = "IGG";
    /**
     * Set for the length of parse, reset in its finally block; the timer skips a tick while it is
     * true.
     */
    private boolean executando = false;

    public InterfaceListener() {
        super();
        // The timer field is initialised before this body runs, so it exists here;
        // javax.swing.Timer uses the 30000 ms delay as its initial delay too, so the first scan
        // happens 30 seconds after construction.
        arquivo.start();
    }

    /**
     * Empty: results come into this interface only through the folder scan.
     */
    @Override
    public void buscarResultados(Date inicio, Date termino) {
    }

    @Override
    public String parse(String path) {
        executando = true;
        File file = new File(path);
        
        try {

            // The whole file is read into memory and split on "\n", so each element is one line of
            // the file.
            String arquivo = StringUtil.lerArquivoTexto(file.getAbsolutePath());
            String[] requisicoes = arquivo.split("\n");
            StringBuilder loteDeParametros = new StringBuilder();
            for (int i = 0; i < requisicoes.length; i++) {

                String requisicao = requisicoes[i];
                // Every line except the first of each group of four (indexes 0, 4, 8, …) loses its
                // first tube-length + 1 characters. For example, with 2 + 6 + 2 tube digits,
                // substring(11) drops the 10-character tube code and one separator.
                if (i % 4 != 0 && i != 0) {
                    requisicao = requisicao.substring((ParametrosGerais.getDigitosTuboFilial()
                            + ParametrosGerais.getDigitosTuboRequisicao()
                            + ParametrosGerais.getDigitosTuboTubo()) + 1);
                }
                // Each line, trimmed or not, is followed by a comma, so the builder is never empty
                // when a group closes.
                loteDeParametros.append(requisicao).append(",");

                // A group closes after indexes 3, 7, 11, … or at the last line, so a final group
                // with fewer than four lines is still processed.
                if (((i + 1) % 4 == 0) || (i == requisicoes.length - 1)) {

                    if (loteDeParametros.length() > 0) {
                        // Removes two characters: the trailing comma and the last character of the
                        // group's final line.
                        loteDeParametros.setLength(loteDeParametros.length() - 2);
                    }
                    try {
                        // A group that fails with EuroLineException is reported and the loop moves
                        // on to the next group. Any other exception leaves parse through its outer
                        // catch, which returns the failure text and leaves the file where it is.
                        processaResultado(loteDeParametros.toString());
                    } catch (EuroLineException e) {
                        fireExcecaoEncontrada(e.getMessage());
                    }
                    loteDeParametros.setLength(0);
                }
            }

            // Runs once, after every group has been handled.
            fireAtualizarTabela();

            // Move o arquivo processado para a pasta de importados
            File dir = new File(configuracao.getDiretorioImportacao()
                    + File.separator
                    + "Importado"
                    + File.separator);
            if (!dir.exists()) {
                // mkdir creates only this last folder; the import directory itself must already
                // exist.
                dir.mkdir();
            }
            SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyy_HHmmss");
            Date date = new Date();
            String addData = "_" + formatter.format(date);
            int index = file.getName().toString().indexOf(".");
            // The timestamp goes in before the first dot of the name. For example, "a.b.xml"
            // becomes "a_<ddMMyyyy_HHmmss>.b.xml". A name with no dot makes indexOf return -1, and
            // substring then throws into the catch.
            String novoArquivo = file.getName().toString().substring(0, index) + addData + file.getName().substring(index);
            // Moving the file out of the scanned directory keeps later timer ticks from picking it
            // up again.
            file.renameTo(new File(dir, novoArquivo));
            return "Resultados recebidos com sucesso.";
        } catch (Exception e) {
            return "Não foi possível importar o arquivo " + ((null != file)? file.getName() : "");
        } finally {
            // Runs on success and on failure, so the next timer tick can scan again.
            executando = false;
        }
    }

    /**
     * Takes one comma-joined group. Element 0 is the tube code. Any other element that equals the
     * tube code is skipped and does not advance posicao.
     */
    private void processaResultado(String requisicao) throws EuroLineException {
        HashMap<String, Object> exameResultado = new HashMap<String, Object>();

        String[] dados = requisicao.split(",");

        Integer tamanhoTubo = ParametrosGerais.getDigitosTuboFilial()
                + ParametrosGerais.getDigitosTuboRequisicao()
                + ParametrosGerais.getDigitosTuboTubo();

        String codigoTubo = dados[0];
        // Only a lower bound: a code longer than the sum of the configured digit counts passes,
        // and its extra characters go into rec_codigo.
        if (codigoTubo.length() < tamanhoTubo) {
            throw new EuroLineException(String.format("Id da  amostra [%s] recebido inválido ou com tamanho incorreto, tamanho esperado %s ", codigoTubo, String.valueOf(tamanhoTubo)));
        }

        String tipoResultado = "";
        Integer posicao = 0;
        // posicao counts only non-tube elements. The first two of them are never stored as
        // results, but a 5-character element at any position still sets tipoResultado.
        for (String linha : dados) {

            if (linha.equals(codigoTubo)) {
                continue;
            }

            //obtem o tipo de resultado para concatenar com o nome do resultado.
            if (linha.length() == 5) {
                // The last character of a 5-character element, upper-cased, becomes the prefix for
                // the field names that follow it.
                tipoResultado = linha.substring(linha.length() - 1).toUpperCase();
            }

            if (posicao > 1 && linha.length() != 5) {
                // Takes the text up to one character before "[". If an element has no "[", indexOf
                // returns -1, substring throws, and the exception reaches parse's outer catch.
                // Example: "Ab-c [x]/1.5/z" gives "Ab-c", then "AB-C", then "ABC" after the
                // hyphens are removed; with type "G" the key is "G - ABC".
                String campo = linha.substring(0, linha.indexOf("[") - 1).trim().toUpperCase().trim();
                campo = tipoResultado + " - " + campo.replaceAll("-", "");
                String campoResultado = linha.substring(linha.indexOf("/") + 1, linha.length());
                // The value is the text between the first and the second "/", with every "."
                // turned into ",". In the example above, "1.5/z" gives "1,5". If two elements
                // produce the same key, the later one replaces the earlier value.
                Object resultado = campoResultado.substring(0, campoResultado.indexOf("/")).replace(".", ",");
                exameResultado.put(campo, resultado);
            }
            posicao++;
        }

        registraResultado(exameResultado, codigoTubo);
    }

    private void registraResultado(HashMap<String, Object> listaResultado, String codigoTubo) throws EuroLineException {
        // Obtem as informações da requisição e do exame pelo tubo
        String fil_codigo = codigoTubo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        // The tube code is cut by the configured digit counts. With 2/6/2 digits, "0112345601"
        // splits into filial "01", requisition "123456" and tube "01"; rec_codigo takes everything
        // after the first eight characters.
        String req_codigo = codigoTubo.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
        String rec_codigo = codigoTubo.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
        Statement st = Conexao.getStatement(), st2 = Conexao.getStatement();
        //registra a requisição do exame
        try {
            String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, InterfaceListener.NOME_EXAME);

            if (int_codigo == null) {
                // This exception is caught at the catch below, like any other failure, so only the
                // generic message reaches the user.
                throw new EuroLineException("Nenhum exame encontrado para o alternativo: " + InterfaceListener.NOME_EXAME);
            }

            ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, InterfaceListener.NOME_EXAME);
            // A null exam makes this call throw, which also ends in the generic message. The whole
            // result map is written in one call.
            atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(),
                    int_codigo, listaResultado);
        } catch (Exception e) {
            // Any failure here is reported and swallowed, so the EuroLineException in the
            // signature never comes out of this try block.
            fireExcecaoEncontrada("Arquivo não contêm informações da requisição: " + codigoTubo);
            return;
        } finally {
            // Both statements are closed whether the write succeeded or not.
            Conexao.fecharStatement(st, st2);

        }
    }

    /**
     * Marks each space-separated exam code of the request as sent, then archives the SQL, notifies
     * the user and refreshes tab 0.
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo,
            String pac_idade, String data, String hora, String rackposition,
            String prioridade, String fil_codigo, String int_codigo,
            String req_codigo, String mco_codigo, String rec_codigo,
            String exames, String acao) {

        try {
            Statement st = Conexao.getStatement();
            ExamesUtil.anexarCodigoMaterial(exames.split(" ", 0), mco_codigo);
            for (String s : exames.split(" ", 0)) {
                int situacao = getExameSituacao(st, fil_codigo, int_codigo,
                        req_codigo, s, mco_codigo, rec_codigo);

                // An exam whose situation is below 2 becomes 1; any other becomes 3. For example,
                // 0 goes to 1 and 2 goes to 3.
                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo,
                        s, mco_codigo, int_codigo, null, (situacao < 2) ? 1 : 3);
            }
            Conexao.fecharStatement(st);
            Conexao.arquivaSQL();
            fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);

            // atualiza as abas.
            equipamento.atualizarTabela(0);

           return "Enviando requisição de " + pac_nome;
        } catch (SQLException ex) {
            // An SQLException is shown to the user and the method returns "" instead of the
            // sending message.
            ErrorLogger.mostraMensagem(
                    null, ex.toString() + "\n" + ex.getMessage(),
                    ex.getStackTrace());
        }
        return "";
    }   
    
    /**
     * Swing delivers the ticks of javax.swing.Timer on its event thread, so parse, and the
     * 5-second sleep after each file, run on that thread.
     */
    private Timer arquivo = new Timer(30000,
            new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                    if (!executando) {
                        File[] interfaceArquivos = new File(configuracao.getDiretorioImportacao()).listFiles();
                        if (interfaceArquivos != null) {
                            for (File arquivo : interfaceArquivos) {
                                String nomeArquivo = arquivo.getName();
                                if (arquivo.isFile()) {
                                    // The extension is the text after the last dot, compared to
                                    // "xml" without regard to case. A name with no dot is compared
                                    // whole.
                                    if (nomeArquivo.substring(nomeArquivo.lastIndexOf(".") + 1).toUpperCase().
                                            equalsIgnoreCase("xml")) {
                                        parse(arquivo.getAbsolutePath());
                                        try {
                                            // Força um intervalo de 5 segundos entre os processamentos
                                            Thread.sleep(5000);
                                        } catch (InterruptedException m) {
                                        }
                                    }
                                }
                            }
                            // Called only after a directory listing succeeded, even if no file in
                            // it was parsed.
                            System.gc();
                        }
                    }
                }
            });

    @Override
    protected void encerrar() {
        // After the superclass shutdown, the timer is stopped so no further scans start.
        super.encerrar();
        if (null != arquivo) {
            arquivo.stop();
        }
    }
}
