/*
 * Swing screen that imports exams and result fields for a Matrix-protocol external lab, built on
 * the shared lab importer. importarArquivo overrides the importer hook: it hands the chosen file
 * to ParserImportacaoMatrix and lists the exams that were excluded. The extra button runs
 * importarCampos, which reads a semicolon-separated CSV of result fields and attaches them to
 * exams already stored for the lab. Through atualizaCampo it then rewrites each affected exam's
 * XML and, for exams already linked to an Evtevex exam, the link row as well. codigoLabExterno,
 * protocolo and progress come from the superclass and are shared by both flows.
 */
package evtevex.laboratorio.util.parsers.matrix;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.AbstractImportadorLabExterno;
import evtevex.laboratorio.util.parsers.IntegracaoLabExternoUtil;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDadosException;

import java.awt.event.ActionEvent;
import java.io.File;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JProgressBar;

public class ImportacaoMatrix extends AbstractImportadorLabExterno {

    /**
     * Built with this as its listener, and actionPerformed routes its clicks to importarCampos.
     * Field initializers run after super(...) returns, so the superclass constructor cannot see
     * this button.
     */
    private JButton buttonImportarCampos = ComponenteFactory.novoJButton("Importar campos de resultado", this);

    public ImportacaoMatrix(int codigoLabExterno, Protocolo protocolo) {
        super("Importação de Exames",
                "Importação de exames do Lab. ".concat(protocolo.name()).concat(" a partir de arquivo XML"),
                codigoLabExterno, protocolo);

        getButtonImportar().setText("Importar Exames");
        // Index 1 places the extra button right after the panel's first component.
        getPanelBotoes().add(buttonImportarCampos, 1);
    }

    @Override
    protected boolean importarArquivo() {
        // Stays false when the dialog is cancelled or an exception is caught; it becomes true only
        // after the parser returns and the report is written.
        boolean retorno = false;
        try {
            JFileChooser chooser = ComponenteFactory.novoJFileChooser();
            chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
            chooser.setFileFilter(ComponenteFactory.novoFileFilter(
                    "Arquivo CSV do Lab. ".concat(protocolo.name()).concat(" (*.csv)"), "csv"));
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                File file = new File(chooser.getSelectedFile().getPath());
                StringBuilder bui = new StringBuilder();
                setTextoInformacoes("");
                anexarTextoInformacoes("Importando exames...\n");
                Thread.sleep(50);

                progress.setValue(0);
                progress.setVisible(true);
                // The parser receives the progress bar and this screen so it can update both while
                // it runs; the returned map holds the excluded exams.
                Map<String, ExameMatrix> excluidos = ParserImportacaoMatrix.importarExamesMatrix(file, codigoLabExterno, progress, this);
                // bui is still empty here, so only the completion line is appended. bui keeps
                // growing with the table, and setTextoInformacoes below replaces the whole text
                // with it.
                anexarTextoInformacoes(bui.append("\nImportação concluída").toString());
                Thread.sleep(50);
                if (excluidos.size() > 0) {
                    bui.append("\n\nOs seguintes exames abaixo foram excluídos: \n\n");
                    bui.append("+--------+-------------------------------------------------------------------------+\n");
                    bui.append("| CODIGO | DESCRIÇÃO EXAME                                                         |\n");
                    bui.append("+--------+-------------------------------------------------------------------------+");
                    for (String ex : excluidos.keySet()) {
                        // Column widths 7 and 73 are sized to the header and border lines, so rows
                        // line up with them.
                        bui.append("\n| ").append(StringUtil.formatarColuna(
                                Funcoes.preencheZero(excluidos.get(ex).getCodigoExame(), 6), 7, 'e'));
                        bui.append("| ").append(StringUtil.formatarColuna(excluidos.get(ex).getDescricaoExame(), 73, 'e')).append("|");
                    }
                    bui.append("\n+--------+-------------------------------------------------------------------------+");
                    setTextoInformacoes(bui.toString());
                }
                progress.setVisible(false);
                retorno = true;
            }
        } catch (Exception e) {
            retorno = false;
            ErrorLogger.mostraMensagem(this, "Não foi possível importar arquivo - Lab. ".concat(protocolo.name()).concat(" ")
                    .concat(e.getMessage() != null ? e.getMessage() : ""), e.getStackTrace());
        }
        return retorno;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonImportarCampos) {
            importarCampos();
        } else {
            super.actionPerformed(e);
        }
    }

    /**
     * Importa um arquivo CSV com as configurações dos campos de resultado e
     * as vincula aos exames já importados
     */
    private void importarCampos() {
        try {
            JFileChooser chooser = ComponenteFactory.novoJFileChooser();
            chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
            chooser.setFileFilter(ComponenteFactory.novoFileFilter(
                    "Arquivo CSV do Lab. ".concat(protocolo.name()).concat(" (*.csv)"), "csv"));
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                File file = new File(chooser.getSelectedFile().getPath());
                setTextoInformacoes("");
                anexarTextoInformacoes("Importando Campos...\n");
                // Accepts both LF and CRLF line endings.
                String[] linhas = StringUtil.lerArquivoTexto(file).split("\r?\n");
                //adiciona a lista de exames
                List<ExameMatrix> lista = ExameMatrix.getExamesImportados(String.valueOf(this.codigoLabExterno));
                //usando o HashMap para benefiocia a velocidade de rotornar o objeto referente a pequisa
                Map<Integer, ExameMatrix> exames = new HashMap<>();
                //adicionando no HashMap
                for (ExameMatrix exameMatrix : lista) {
                    // Exams repeating a code overwrite earlier ones. Clearing their fields makes
                    // the CSV's fields replace the stored ones instead of adding to them.
                    exames.put(exameMatrix.getCodigoExame(), exameMatrix);
                    //limpa os campos dos examesMatrix 
                    exameMatrix.limparCampos();
                }

                //Importando os campos de cada exame
                for (String lin : linhas) {
                    //IdExame	nomedoCampo	Parametro	VersaoParametro	Validade
                    String[] campo = lin.split(";");

                    // Columns are id, name, parameter, version and validity. For example
                    // "1234;Glicose;GLI;2;30" gives code GLI, version 2, validity 30 and comment
                    // "Glicose versão: 2 Validade: 30". A line with fewer than five fields, blank
                    // ones included, throws and reaches the outer catch before anything is saved.
                    CampoMatrix campoMatrix = new CampoMatrix();
                    campoMatrix.setCodigo(campo[2]);
                    campoMatrix.setComentario(campo[1] + " versão: " + campo[3] + " Validade: " + campo[4]);
                    campoMatrix.setVersao(campo[3]);
                    campoMatrix.setValidade(campo[4]);

                    // Lines whose first column is non-numeric, such as a header, or whose code was
                    // not loaded are dropped.
                    if (Funcoes.isNumeric(campo[0]) && exames.containsKey(Integer.parseInt(campo[0]))) {
                        exames.get(Integer.parseInt(campo[0])).addCampo(campoMatrix);
                    }
                }
                // Only exams that received at least one field are saved, so the others keep their
                // stored XML unchanged.
                Map<Integer, ExameMatrix> examesAtualizar = new HashMap<>();
                for (ExameMatrix exameMatrix : exames.values()) {
                    if (exameMatrix.getCampos().size() > 0) {
                        examesAtualizar.put(exameMatrix.getCodigoExame(), exameMatrix);
                    }
                }
                if (examesAtualizar.size() > 0) {
                    setTextoInformacoes("\n\nOs seguintes exames abaixo foram importado os campos: \n\n", false);
                    setTextoInformacoes("+--------+-------------------------------------------------------------------------+\n", false);
                    setTextoInformacoes("| CODIGO | DESCRIÇÃO EXAME                                                         |\n", false);
                    setTextoInformacoes("+--------+-------------------------------------------------------------------------+", false);
                    progress.setValue(0);
                    progress.setVisible(true);
                    // The maximum equals the number of exams to save, so each exam atualizaCampo
                    // saves moves the bar one step.
                    progress.setMaximum(examesAtualizar.size());
                    atualizaCampo(progress, examesAtualizar, codigoLabExterno);
                    setTextoInformacoes("\n+--------+-------------------------------------------------------------------------+", false);
                    progress.setVisible(false);
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível importar arquivo - Lab. ".concat(protocolo.name()).concat(" ")
                    .concat(e.getMessage() != null ? e.getMessage() : ""), e.getStackTrace());
        }
    }

    /**
     * The linked exams are loaded once, before the loop. Each exam is then saved in turn, and
     * exceptions propagate to importarCampos, so exams saved before a failure stay saved. The
     * literal 2 is passed to updateExame unchanged.
     */
    private void atualizaCampo(JProgressBar progress, Map<Integer, ExameMatrix> examesAtualizar, int codigoLabExterno) throws NumberFormatException, SalvaDadosException, SQLException {
        //exames já relacionados em examematcoletalabexterno
        Map<Integer, ExameMatrix> examesAntigosRelac = examesMap(this.getExamesRelacionados(codigoLabExterno));
        // This one statement serves every update in the loop.
        Statement st = Conexao.getStatement();
        StringBuilder bui = new StringBuilder();
        for (ExameMatrix exameMatrix : examesAtualizar.values()) {
            //Fazendo update do xml na tabela de terminologia
            IntegracaoLabExternoUtil.updateExame(st, Variaveis.filialPadrao, codigoLabExterno, 2,
                    exameMatrix.getMnemonicoExame(), exameMatrix.getCodigoExame(), null, exameMatrix.getXml());
            progress.setValue(progress.getValue() + 1);
            bui.setLength(0);
            bui.append("\n| ").append(StringUtil.formatarColuna(Funcoes.preencheZero(exameMatrix.getCodigoExame(), 6), 7, 'e'));
            bui.append("| ").append(StringUtil.formatarColuna(exameMatrix.getDescricaoExame(), 73, 'e')).append("|");
            setTextoInformacoes(bui.toString(), false);

            // Only exams already linked to a Evtevex exam also have that link row rewritten.
            ExameMatrix exAntigo = examesAntigosRelac.get(exameMatrix.getCodigoExame());

            //Faz update na tabela ExameMatColetaLabExterno
            if (exAntigo != null) {
                // The link keeps the existing Evtevex exam and material, because the new XML carries
                // neither.
                exameMatrix.setExameEvtevex(exAntigo.getExameEvtevex());
                exameMatrix.setMaterialEvtevex(exAntigo.getMaterialEvtevex());
                // materialEvtevex must be numeric, or parseInt throws. Single quotes are removed
                // from the XML here, rather than escaped as in atualizaXml.
                IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao,
                        codigoLabExterno, exameMatrix.getExameEvtevex(), Integer.parseInt(exameMatrix.getMaterialEvtevex()),
                        exameMatrix.getXml().replace("'", ""));
            }
        }
        // Reached only when every exam was saved without an exception.
        Conexao.arquivaSQL();
    }

    /**
     * Reads this lab's link rows that carry non-empty lab XML and turns each one into an
     * ExameMatrix with its Evtevex exam and material. A missing statement or an SQL error yields
     * an empty set, and then atualizaCampo rewrites no link rows.
     */
    private Set<ExameMatrix> getExamesRelacionados(int codigoLabExterno) {
        String SQL = "";
        Statement st = Conexao.getStatement();
        if (st != null) {
            try {
                StringBuilder bui = new StringBuilder("select \n");
                bui.append("  a.exa_codigo, a.mco_codigo, a.ele_xmllabexterno, a.lae_codigo \n");
                bui.append("from examematcoletalabexterno a \n");
                bui.append("left join labexterno b on a.fil_codigo = b.fil_codigo and a.lae_codigo = b.lae_codigo \n");
                bui.append("where \n");
                bui.append("  b.fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
                bui.append("  a.lae_codigo = ").append(codigoLabExterno).append(" and \n");
                bui.append("  a.ele_xmllabexterno is not null and a.ele_xmllabexterno <> '' ");
                // getExames calls first(), so the ResultSet returned here must be scrollable.
                return ExameMatrix.getExames(Conexao.executeQuery(st, SQL = bui.toString()));
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace());
            }
        }
        return new HashSet<>();
    }

    /**
     * metodo auxiliar para converter lista em mapa para facilitar a busca de um
     * exame na lista relacionados
     *
     * @param exames
     * @return Chave: Código do exame Matrix, Objeto: Exame Matrix
     */
    private static Map<Integer, ExameMatrix> examesMap(Collection<ExameMatrix> exames) {
        // Keys come from codigoExame; a set from getExames already holds one exam per code, so
        // each key maps to a single link row.
        Map<Integer, ExameMatrix> examesMap = new HashMap<>();
        for (ExameMatrix ex : exames) {
            examesMap.put(ex.getCodigoExame(), ex);
        }
        return examesMap;
    }

    /**
     * retorna o modulo que deve ter acesso liberado ao laboratorio externo
     *
     * @return 904000101
     */
    public static long getModuloAcesso() {
        return 904000101l;
    }
}
