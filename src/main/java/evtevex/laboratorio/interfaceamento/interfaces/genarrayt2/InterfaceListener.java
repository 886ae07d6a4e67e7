/*
 * Imports analyzer results from spreadsheet files placed in the configured import directory. A
 * Swing timer, started by the constructor, lists that directory every 30 seconds and hands each
 * .xlsm file to parse. parse reads the request code from a fixed cell and splits it into branch,
 * request and tube parts. It then looks up the internal exam code, reads one cell per Alimentos
 * constant and stores them through the inherited atualizarDadosExame. A stored file moves to the
 * Importado subfolder; a missing or unknown code, or any thrown error, sends it to Rejeitado.
 */
package evtevex.laboratorio.interfaceamento.interfaces.genarrayt2;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.util.Funcoes;
import evtevex.util.excel.Excel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Timer;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.genarrayt.InterfaceListener {
    public static final String NOME_EXAME = "IGG";
    public static final String CEL_CODIGO_REQUISICAO = "E6";
    public static final String CEL_REQUISICAO_VAZIO = "Número do Paciente:";
    public static final String ABA_EXCEL_RESULTADO = "Report 1";
    /**
     * Taken from the first configured equipment when the listener is built; each tick and each
     * file move reads the import directory from it.
     */
    ConfiguracaoSerial configuracaoSerial = Variaveis.equipamentos.get(0);

    public InterfaceListener() {
        // Field initializers run before this body, so the timer declared below already exists when
        // it is started here.
        arquivo.start();
    }
    
    @Override
    public String parse(String arquivo) {
        File file = new File(arquivo);
        String requisicao = null;
        try{
            // On IOException requisicao stays null, so the check below also rejects the file.
            requisicao = (String)Excel.lerCelulaXlsx(file, ABA_EXCEL_RESULTADO, CEL_CODIGO_REQUISICAO);
        }catch (IOException e1) {
            this.fireExcecaoEncontrada("Arquivo não contêm informações da requisição: "+file.getName());
            File dir = new File(configuracaoSerial.getDiretorioImportacao() + File.separator + "Rejeitado" + File.separator);
            file.renameTo(new File(dir, file.getName()));
        }
        // A cell holding only the label text counts as empty.
        if(requisicao == null || requisicao.trim().equalsIgnoreCase(CEL_REQUISICAO_VAZIO)){
            this.fireExcecaoEncontrada("Arquivo não contêm informações da requisição: "+file.getName());
            File dir = new File(configuracaoSerial.getDiretorioImportacao() + File.separator + "Rejeitado" + File.separator);
            file.renameTo(new File(dir, file.getName()));
            return null;
        }
        
        // The label and any slashes are stripped, leaving only the code itself.
        requisicao = requisicao.replaceAll(CEL_REQUISICAO_VAZIO, "").replaceAll("/", "").trim();
        int totalchar = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + 
            ParametrosGerais.getDigitosTuboTubo();    
        // A code shorter than the three configured digit counts added together is handed to
        // preencheZero with that total.
        if ( requisicao.length() <= totalchar - 1)
            requisicao = Funcoes.preencheZero(requisicao, totalchar);

        // Both statements are opened before the try, so the finally block closes them on every
        // path from here, including the early return below.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {
            // If the counts were 2, 6 and 2, substrings 0–2, 2–8 and 8 to the end would give
            // branch, request and tube.
            String fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String req_codigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial()
                    + ParametrosGerais.getDigitosTuboRequisicao());
            String rec_codigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
            // NOME_EXAME fixes which exam is looked up; a null code means no matching request
            // exam, and the file is rejected.
            String int_codigo = this.getIntCodigo(fil_codigo, req_codigo, rec_codigo, NOME_EXAME);
            if (int_codigo == null) {
                this.fireExcecaoEncontrada("Arquivo não contêm informações da requisição: "+file.getName());                
                File dir = new File(configuracaoSerial.getDiretorioImportacao() + File.separator + "Rejeitado" + File.separator);
                file.renameTo(new File(dir, file.getName()));
                return null;
            }
            Map<String,Object> alimentosMap = new HashMap<String, Object>();
            // Each Alimentos constant supplies its own cell, stored under its name, so the map
            // holds one entry per constant.
            for(Alimentos alimento : Alimentos.values()) {
                alimentosMap.put(alimento.getNome(), Excel.lerCelulaXlsx(file, ABA_EXCEL_RESULTADO, alimento.getCelula()));
            }
            ExameMaterial exame = this.getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, NOME_EXAME);
            this.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, alimentosMap);
            // SQL is archived and the table refreshed only after the update. The file then moves
            // to Importado, out of the scanned directory, so later ticks skip it once it has
            // moved.
            Conexao.arquivaSQL();
            this.fireAtualizarTabela();
            File dir = new File(configuracaoSerial.getDiretorioImportacao() + File.separator + "Importado" + File.separator);
            file.renameTo(new File(dir, file.getName()));
            return "Resultados recebidos com sucesso.";
        } catch (SQLException ex) {
            this.fireExcecaoEncontrada("Arquivo não contêm informações da requisição: "+file.getName());
            File dir = new File(configuracaoSerial.getDiretorioImportacao() + File.separator + "Rejeitado" + File.separator);
            file.renameTo(new File(dir, file.getName()));
        } catch (IOException ioe) {
            this.fireExcecaoEncontrada("Arquivo não contêm informações da requisição: "+file.getName());
            File dir = new File(configuracaoSerial.getDiretorioImportacao() + File.separator + "Rejeitado" + File.separator);
            file.renameTo(new File(dir, file.getName()));
        } catch(Exception e) {
            this.fireExcecaoEncontrada("Arquivo não contêm informações da requisição: "+file.getName());
            File dir = new File(configuracaoSerial.getDiretorioImportacao() + File.separator + "Rejeitado" + File.separator);
            file.renameTo(new File(dir, file.getName()));
        } finally {
            Conexao.fecharStatement(st, st2);
        }
        return null;
    }

    // Verifica a cada 30 segundos o diretorio de importacao em busca de planilhas XLSM
    private Timer arquivo = new Timer(30*1000, new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Runs on the Swing event thread. listFiles returns null when the directory cannot be
            // listed, and then the tick does nothing.
            File[] interfaceArquivos = new File(configuracaoSerial.getDiretorioImportacao()).listFiles();
        if (interfaceArquivos != null) {
            for (final File arquivo : interfaceArquivos) { 
                String nomeArquivo = arquivo.getName();
                // The text after the last dot is compared case-insensitively. The string returned
                // by parse is ignored here.
                if (arquivo.isFile() && nomeArquivo.substring(nomeArquivo.lastIndexOf(".") + 1).toUpperCase().equals("XLSM")) {                
                    parse(arquivo.getAbsolutePath());
                }
            }
        }
        }});
}
