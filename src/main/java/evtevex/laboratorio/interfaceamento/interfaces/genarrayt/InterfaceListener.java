/*
 * Imports result spreadsheets from a watched directory into the laboratory database and updates
 * the situation of exams sent for analysis. A Swing timer started by the constructor scans the
 * configured import directory every 30 seconds, and buscarResultados runs the same scan on demand.
 * Each .xlsx file goes to parse, which reads the requisition code from one cell and splits it into
 * fil_codigo, req_codigo and rec_codigo by the ParametrosGerais digit counts. parse then reads one
 * cell per Alimentos value, stores the values through atualizarDadosExame, and moves the file into
 * an Importado or Rejeitado subfolder. enviarRequisicao sends nothing to a device; it only writes
 * exam situations to the database.
 */
package evtevex.laboratorio.interfaceamento.interfaces.genarrayt;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.arquivo.InterfaceArquivoListener;
import evtevex.util.Funcoes;
import evtevex.util.excel.Excel;
import evtevex.util.logger.ErrorLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Timer;

public class InterfaceListener
        extends InterfaceArquivoListener {

    public static final String ABA_EXCEL_RESULTADO = "Groups Brazilian";
    public static final String CEL_CODIGO_REQUISICAO = "B7";
    public static final String CEL_REQUISICAO_VAZIO = "Número do Paciente:";
    public static final String NOME_EXAME = "IGG";
    /**
     * Uses the first configured equipment entry; its import directory is the only place scanned
     * and the parent of both destination subfolders.
     */
    ConfiguracaoSerial configuracaoSerial = Variaveis.equipamentos.get(0);

    public InterfaceListener() {
        // The timer field is already set here, because field initializers run before the
        // constructor body even though the field is declared further down.
        arquivo.start();
    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition,
            String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
        try {
            Statement st = Conexao.getStatement();
            {
                ExamesUtil.anexarCodigoMaterial(exames.split(" "), mco_codigo);
                // Codes are split on single spaces, so two adjacent spaces yield an empty code
                // that is still looked up.
                for (String s : exames.split(" ")) {
                    int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, s, mco_codigo, rec_codigo);
                    // Situations below 2 become 1 and any other becomes 3; for example 0 gives 1,
                    // and 2 gives 3.
                    atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, s, mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
                }
                Conexao.fecharStatement(st);
                Conexao.arquivaSQL();
            }
            fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
            equipamento.atualizarTabela(0);
            return "Enviando requisição de " + pac_nome;
        } catch (SQLException ex) {
            // A database failure is shown to the user and the empty return tells the caller
            // nothing was sent.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            return "";
        }
    }
    //Verifica periodicamente o diretório de importação e envia os arquivos do tipo EXCEL para serem analisados pelo método parse.
    private Timer arquivo = new Timer(30000, new java.awt.event.ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            File[] interfaceArquivos = new File(configuracaoSerial.getDiretorioImportacao()).listFiles();
            // listFiles returns null when the path is not a readable directory, so a missing
            // import folder is silently skipped.
            if (interfaceArquivos == null) {
                return;
            }
            for (File arquivo : interfaceArquivos) {
                String nomeArquivo = arquivo.getName();
                // Compares the text after the last dot case-insensitively; a name without a dot is
                // compared whole.
                if (arquivo.isFile() && nomeArquivo.substring(nomeArquivo.lastIndexOf(".") + 1).toUpperCase().equals("XLSX")) {
                    parse(arquivo.getAbsolutePath());
                }
            }
        }
    });

    @Override
    public String parse(String path) {
        File file = new File(path);
        String arquivo = null;
        try {
            arquivo = (String) Excel.lerCelulaXlsx(file, ABA_EXCEL_RESULTADO, CEL_CODIGO_REQUISICAO);
        } catch (IOException | RuntimeException ex) {
            fireExcecaoEncontrada("Arquivo não contêm informações da requisição: " + file.getName());
            File dir = new File(configuracaoSerial.getDiretorioImportacao() + File.separator + "Rejeitado" + File.separator);
            file.renameTo(new File(dir, file.getName()));
            return null;
        }

        // The cell may hold only the label text, which means no requisition number was typed into
        // the sheet.
        if (arquivo == null || arquivo.trim().equalsIgnoreCase(CEL_REQUISICAO_VAZIO)) {
            fireExcecaoEncontrada("Arquivo não contêm informações da requisição: " + file.getName());
            File dir = new File(configuracaoSerial.getDiretorioImportacao() + File.separator + "Rejeitado" + File.separator);
            file.renameTo(new File(dir, file.getName()));
            return null;
        }

        // Removes the label and slashes so only the digits remain; for example "Número do
        // Paciente: 01/123456/01" becomes "0112345601".
        arquivo = arquivo.replaceAll(CEL_REQUISICAO_VAZIO, "").replaceAll("/", "").trim();
        int totalchar = ParametrosGerais.getDigitosTuboFilial()
                + ParametrosGerais.getDigitosTuboRequisicao()
                + ParametrosGerais.getDigitosTuboTubo();

        // Codes shorter than the combined digit width are padded by preencheZero to that width
        // before slicing.
        if (arquivo.length() <= totalchar - 1) {
            arquivo = Funcoes.preencheZero(arquivo, totalchar);
        }
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {
            // With widths 2, 6 and 2, "0112345601" gives fil "01", req "123456" and rec "01"; rec
            // takes everything after req, so extra characters end up there, and a code too short
            // for req makes substring throw, which the generic catch rejects.
            String fil_codigo = arquivo.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String req_codigo = arquivo.substring(ParametrosGerais.getDigitosTuboFilial(),
                    ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
            String rec_codigo = arquivo.substring(
                    ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
            String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, NOME_EXAME);
            
            if (int_codigo == null) {
                fireExcecaoEncontrada("Arquivo não contêm informações da requisição: " + file.getName());
                File dir = new File(configuracaoSerial.getDiretorioImportacao() + File.separator + "Rejeitado" + File.separator);
                file.renameTo(new File(dir, file.getName()));
                return null;
            }

            // Keys are the Alimentos names, so a duplicate name would keep only the last cell
            // read.
            Map<String, Object> alimentosMap = new HashMap<String, Object>();
            for (Alimentos alimento : Alimentos.values()) {
                alimentosMap.put(alimento.getNome(), Excel.lerCelulaXlsx(file, ABA_EXCEL_RESULTADO, alimento.getCelula()));
            }

            ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, NOME_EXAME);
            atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, alimentosMap);
            // Archiving happens only after atualizarDadosExame succeeds; any exception before this
            // point sends the file to Rejeitado instead.
            Conexao.arquivaSQL();
            fireAtualizarTabela();

            File dir = new File(configuracaoSerial.getDiretorioImportacao() + File.separator + "Importado" + File.separator);
            // Moving the file out of the import directory keeps later timer ticks from parsing it
            // again.
            file.renameTo(new File(dir, file.getName()));

            return "Resultados recebidos com sucesso.";
        } catch (SQLException e) {
            fireExcecaoEncontrada("Arquivo não contêm informações da requisição: " + file.getName());
            File dir = new File(configuracaoSerial.getDiretorioImportacao() + File.separator + "Rejeitado" + File.separator);
            file.renameTo(new File(dir, file.getName()));
            return null;
        } catch (IOException e) {
            fireExcecaoEncontrada("Arquivo não contêm informações da requisição: " + file.getName());
            File dir = new File(configuracaoSerial.getDiretorioImportacao() + File.separator + "Rejeitado" + File.separator);
            file.renameTo(new File(dir, file.getName()));
            return null;
        } catch (Exception e) {
            fireExcecaoEncontrada("Arquivo não contêm informações da requisição: " + file.getName());
            File dir = new File(configuracaoSerial.getDiretorioImportacao() + File.separator + "Rejeitado" + File.separator);
            file.renameTo(new File(dir, file.getName()));
            return null;
        } finally {
            // Runs on every exit, including the early return for a missing int_codigo.
            Conexao.fecharStatement(st, st2);
        }
    }

    @Override
    public void buscarResultados(java.util.Date inicio, java.util.Date termino) {
        if (new File(configuracaoSerial.getDiretorioImportacao()) == null) {
            return;
        }
        File[] interfaceArquivos = new File(configuracaoSerial.getDiretorioImportacao()).listFiles();
        if (interfaceArquivos == null) {
            return;
        }
        for (File arquivo : interfaceArquivos) {
            String nomeArquivo = arquivo.getName();
            if (arquivo.isFile() && nomeArquivo.substring(nomeArquivo.lastIndexOf(".") + 1).toUpperCase().equals("XLSX")) {
                parse(arquivo.getAbsolutePath());
            }
        }
    }

    @Override
    protected void encerrar() {
        super.encerrar();
        // Stopping the timer after the parent shutdown ends the periodic directory scans for this
        // instance.
        if (this.arquivo != null) {
            this.arquivo.stop();
        }
    }
}
