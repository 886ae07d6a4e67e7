/*
 * Swing panel that loads exam price tables from the database and writes them side by side into a
 * semicolon-separated text file. Pressing Consultar runs filtrar, which fills the shared lista map
 * with one CodigoPreco array per table code. exportar reads that map, so it has data only after a
 * query has run. Both methods report progress in the text area and pass any failure to
 * ErrorLogger. Every query goes through the single Statement taken from Conexao when the panel is
 * built.
 */
package evtevex.testes;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileFilter;

public class TabelaXLS extends JPanel implements ActionListener {

    private CheckItemFiltro itemTabela;
    private JCheckBox itemExameProibido;
    private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", 'C', this, null, null);
    private JTextArea textImportacao = new JTextArea();
    private JScrollPane scrollImportacao = new JScrollPane(textImportacao);
    private JProgressBar progressImportacao = new JProgressBar();
    private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this, null, null);
    private JButton buttonExportar = ComponenteFactory.novoJButton("Exportar", 'E', this, null, null);
    private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);
    /**
     * Shared by every query in filtrar. Running a new query on a Statement closes its previous
     * ResultSet, which is why filtrar gathers all table codes before it queries their rows.
     */
    private Statement st = Conexao.getStatement();
    /**
     * Maps a table code to its rows in query order. It is null until the first consult and
     * replaced by a new map on each consult, so an export reflects the last query.
     */
    private Hashtable<Integer, CodigoPreco[]> lista = null;

    public TabelaXLS() {
        montaTela();
    }

    /**
     * Asks for a .csv destination, builds one text line per row index across all tables in lista,
     * and writes the whole text in one call. It returns without writing when there is no data or
     * the save dialog is cancelled.
     */
    private void exportar() {
        try {
            if (this.lista == null) {
                textImportacao.setText("Não existe dados a serem exportados...");
                return;
            }

            String arquivo = null;
            JFileChooser f = ComponenteFactory.novoJFileChooser();
            f.setFileFilter(ComponenteFactory.novoFileFilter("(*.csv)", "csv"));

            if (f.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                arquivo = f.getSelectedFile().getAbsolutePath();
                // Adds the extension only when it is missing, ignoring case: "precos" becomes
                // "precos.csv", while "PRECOS.CSV" is kept as is.
                if (!arquivo.toLowerCase().endsWith(".csv")) {
                    arquivo = arquivo + ".csv";
                }
            }
            
            // Still null here when the user cancels or closes the chooser.
            if(arquivo == null){
                return;
            }
            
            // Holds one line per row of the longest table.
            int linhas = 0;
            for (CodigoPreco[] c : lista.values()) {
                linhas = Math.max(linhas, c.length);
            }
            String[] outro = new String[linhas];
            
            // False only while the first table in iteration order is written, so that table alone
            // contributes the four exam columns.
            boolean passei = false;

            // a primeira tabela traz as colunas do exame; as demais só acrescentam código e preço
            for (Integer tabela : lista.keySet()) {
                textImportacao.append("Exportando exames da tabela - " + tabela);
                CodigoPreco[] codigos = lista.get(tabela);
                for (int i = 0; i < codigos.length; i++) {
                    CodigoPreco x = codigos[i];
                    String eita = "";
                    if(!passei){
                        eita += x.codigoExame + ";";
                        eita += x.abreviatura + ";";
                        eita += x.nomeExame + ";";
                        eita += x.codigoMaterial + ";";
                    }
                    eita += x.codigo + ";";
                    // The decimal point becomes a comma, so 12.5 is written as 12,5. Every field
                    // ends with a semicolon, so each line also ends with one.
                    eita += String.valueOf(x.preco).replace(".", ",") + ";";

                    // The first table to reach index i starts that line; later tables append to
                    // it.
                    outro[i] = outro[i] == null ? eita : outro[i] + eita;
                }
                passei=true;
            }
            
            String grande ="";
            // Null slots are skipped. With an empty lista, linhas stays 0 and an empty file is
            // written.
            for (String e : outro) {
                if (e != null) {
                    grande += e + "\n";
                }
            }
            
            StringUtil.escreverArquivoTexto(arquivo, grande);
            
            Funcoes.mensagem(this, "Exportação realizada com sucesso!", Funcoes.MENSAGEM_INFORMACAO);
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "TabelaXLS: 97");
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == buttonConsultar) {
            filtrar();
        }
    }

    /**
     * Builds the layout: a description bar through Funcoes.criaBarraDescricao, a fixed-width
     * filter column on the west, the progress text area in the center, and a right-aligned button
     * row at the bottom.
     */
    private void montaTela() {
        this.setLayout(new BorderLayout());

        Funcoes.criaBarraDescricao(this, "Exportação de tabelas de preço para texto", "Exportaçao de tabelas de preço para arquivos de texto", "export_result_text.jpg");

        JPanel panelAux = new JPanel();
        panelAux.setLayout(new BorderLayout());
        add(panelAux, BorderLayout.CENTER);

        JPanel panel = new JPanel();
        panelAux.add(panel, BorderLayout.WEST);
        panel.setBorder(javax.swing.BorderFactory.createTitledBorder("Filtro"));
        panel.setLayout(new GridBagLayout());
        panel.setPreferredSize(new Dimension(200, 200));

        GridBagConstraints cons = new GridBagConstraints();
        Dimension dim = new Dimension(190, 25);

        cons.insets = new Insets(2, 2, 2, 2);
        cons.fill = GridBagConstraints.HORIZONTAL;
        // Each filter component takes the next grid row, so gridy is advanced after every add.
        cons.gridy = 0;

        itemTabela = new CheckItemFiltro("Tabela", "Filtrar", "Filtrando tabelas", "fil_codigo = " + Variaveis.filialPadrao);
        itemTabela.setDados("tabelaprecoexames", new String[]{"tpe_codigo", "tpe_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        itemTabela.setColunaHint(1);
        itemTabela.setPreferredSize(dim);
        itemTabela.setMinimumSize(dim);
        panel.add(itemTabela, cons);
        cons.gridy++;

        itemExameProibido = ComponenteFactory.novoJCheckBox("Apenas exames proibidos", this);
        itemExameProibido.setPreferredSize(dim);
        itemExameProibido.setMinimumSize(dim);
        panel.add(itemExameProibido, cons);
        cons.gridy++;

        cons.fill = GridBagConstraints.NONE;
        cons.anchor = GridBagConstraints.EAST;
        panel.add(buttonConsultar, cons);
        cons.gridy++;
        cons.gridwidth = 2;
        cons.fill = GridBagConstraints.BOTH;
        cons.weightx = 1;
        cons.weighty = 1;

        // An empty filler takes all spare weight, keeping the filter controls packed at the top of
        // the column.
        panel.add(new JPanel(), cons);

        panelAux.add(scrollImportacao, BorderLayout.CENTER);

        // panelAux is reused for the bottom button row once the center panel is complete.
        add(panelAux = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3)), BorderLayout.SOUTH);

        panelAux.add(buttonNovo);
        panelAux.add(buttonExportar);
        panelAux.add(buttonFechar);

    }

    /**
     * Rebuilds lista from scratch. It first reads every table code of branch 1 in ascending order,
     * then runs one detail query per table and stores that table's rows as an array.
     */
    private void filtrar() {
        try {
            textImportacao.setText("Consultando Tabelas...");
            ResultSet rs = st.executeQuery("select tpe_codigo from tabelaprecoexames where fil_codigo =1 order by tpe_codigo");
            ArrayList<Integer> tabelas = new ArrayList();
            while (rs.next()) {
                tabelas.add(rs.getInt("tpe_codigo"));

            }

            // A fresh map for each consult, so tables from an earlier run do not linger.
            lista = new Hashtable();
            // One buffer is reused for every table; clearing it after toArray keeps each table's
            // rows separate.
            ArrayList<CodigoPreco> temp = new ArrayList();

            for (int tabela : tabelas) {
                textImportacao.append("Consultando Exames daTabela - " + tabela + "...");
                // Keeps only rows whose exam proibido flag matches the checkbox, ordered by exam
                // code and then by material abbreviation. The table code is an int read from the
                // database and concatenated into the SQL.
                rs = st.executeQuery("select a.exa_codigo,c.mco_abreviatura, b.exa_descricao, a.mco_codigo, a.dtp_codamb, a.dtp_valor from detalhetabelapreco a "
                                    + "left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo "
                                    + "left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo "
                        + "where a.fil_codigo = 1 and a.tpe_codigo = " + String.valueOf(tabela) + " and b.exa_proibido = " + (itemExameProibido.isSelected() ? "true" : " false ") + " order by a.exa_codigo, c.mco_abreviatura");

                while (rs.next()) {

                    temp.add(new CodigoPreco(rs.getString("exa_codigo"), rs.getString("mco_codigo"), rs.getString("exa_descricao"), rs.getString("mco_abreviatura"), rs.getString("dtp_codamb"), rs.getDouble("dtp_valor")));
                }

                // A table with no matching rows is stored as an empty array, so it still has a key
                // and is visited during export.
                lista.put(tabela, temp.toArray(new CodigoPreco[temp.size()]));
                temp.clear();
            }
            textImportacao.append("Consulta concluída");

        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "TabelaXLS: 186");
        }
    }

    /**
     * Shows the panel alone in an 800x600 dialog for manual testing. The Conexao statement is
     * fetched while the panel is being constructed.
     */
    public static void main(String[] args) {
        JDialog teste = new JDialog();
        teste.setLayout(new BorderLayout());

        teste.add(new TabelaXLS(), BorderLayout.CENTER);

        teste.setSize(new Dimension(800, 600));
        teste.setVisible(true);
    }
}
