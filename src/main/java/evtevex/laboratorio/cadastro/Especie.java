/*
 * Swing form for registering an animal species and its breeds, built on the shared registration
 * form base whose painelCentral, service and status it uses. The constructor builds the species
 * fields, a breed table and the layout. Breeds are kept in the in-memory list racas, where
 * additions are flagged for insertion and deletions only flagged for removal. The table is rebuilt
 * from that list each time, skipping entries flagged for removal. Saving validates the form,
 * builds an EspecieBean from the fields and the list, and hands it to the service, then commits
 * the connection or rolls it back.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.animal.EspecieBean;
import evtevex.model.bean.cadastro.animal.RacaBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.animal.EspecieVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.cadastro.animal.EspecieService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.JOptionPane;

public class Especie extends FrmCadPadraoBean {

    private JLabel labelCodigo = new JLabel("Código:");
    private JLabel labelDescricao = new JLabel("Descrição:");
    private JLabel labelCientificoEspecie = new JLabel("Nome Cientifico:");
    private TTextField textCodigo = new TTextField(5, TTextField.INTEIRO);
    private TTextField textDescricao = new TTextField(100, TTextField.TEXTO);
    private TTextField textCientificoEspecie = new TTextField(200, TTextField.TEXTO);
    private JPanel panelRacas = new JPanel(new GridBagLayout());
    private DefaultTableModel modelRacas;
    private JTable tableRacas;
    private JScrollPane scrollRacas;
    private JLabel labelRaca = new JLabel("Raça");
    private JLabel labelCientificoRaca = new JLabel("Nome Cientifico:");
    private TTextField textRaca = new TTextField(150, TTextField.TEXTO);
    private TTextField textCientificoRaca = new TTextField(200, TTextField.TEXTO);
    private JButton buttonAdicionarRaca = new JButton("Ok");
    /**
     * Working breed list for the species on screen; entries the user deletes stay here flagged
     * remover so the bean still carries them, and it is null until limparCampos, preencherCampos
     * or adicionarRaca creates it.
     */
    private ArrayList<RacaBean> racas;
    /**
     * Code of the last species saved, as text; stays empty until a save succeeds.
     */
    private String retornoParaPesquisa = "";

    public Especie() {
        super();
        setName("Especie");
        setLabelDescricao("Cadastro de espécies e raças para animais");
        setLabelFormulario("Cadastro de espécies");
        setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/especie.jpg"));
        // Each Dimension is created inside the setSize call and reused for preferred, minimum and
        // maximum size, so GridBagLayout cannot stretch or shrink the control.
        Dimension d;
        textCodigo.setSize(d = new Dimension(60, 20));
        textCodigo.setName("textCodigo");
        textCodigo.setPreferredSize(d);
        textCodigo.setMinimumSize(d);
        textCodigo.setMaximumSize(d);
        textDescricao.setSize(d = new Dimension(350, 20));
        textDescricao.setName("textDescricao");
        textDescricao.setPreferredSize(d);
        textDescricao.setMinimumSize(d);
        textDescricao.setMaximumSize(d);
        textCientificoEspecie.setSize(d = new Dimension(450, 20));
        textCientificoEspecie.setName("textCientificoEspecie");
        textCientificoEspecie.setPreferredSize(d);
        textCientificoEspecie.setMinimumSize(d);
        textCientificoEspecie.setMaximumSize(d);
        textRaca.setSize(d = new Dimension(230, 20));
        textRaca.setName("textRaca");
        textRaca.setPreferredSize(d);
        textRaca.setMinimumSize(d);
        textRaca.setMaximumSize(d);
        textCientificoRaca.setSize(d = new Dimension(250, 20));
        textCientificoRaca.setName("textCientificoRaca");
        textCientificoRaca.setPreferredSize(d);
        textCientificoRaca.setMinimumSize(d);
        textCientificoRaca.setMaximumSize(d);
        buttonAdicionarRaca.setSize(d = new Dimension(30, 20));
        buttonAdicionarRaca.setName("buttonAdicionarRaca");
        buttonAdicionarRaca.setPreferredSize(d);
        buttonAdicionarRaca.setMinimumSize(d);
        buttonAdicionarRaca.setMaximumSize(d);
        buttonAdicionarRaca.setMargin(new Insets(2, 2, 2, 2));
        buttonAdicionarRaca.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                adicionarRaca();
            }

        });
        panelRacas.setBorder(new TitledBorder("Raças"));
        panelRacas.setSize(d = new Dimension(520, 250));
        panelRacas.setPreferredSize(d);
        panelRacas.setMaximumSize(d);
        panelRacas.setMinimumSize(d);
        // Cells are read-only. getColumnClass takes its type from the value in row 0, so the
        // sorter compares both columns as String here; with no rows or a null value it falls back
        // to Object.
        modelRacas = new DefaultTableModel(new Object[][]{}, new String[]{"Raça", "Nome Científico"}) {

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false; //Disallow the editing of any cell
            }

            @Override
            public Class getColumnClass(int column) {
                Class returnValue = Object.class;
                if (getRowCount() > 0 && column >= 0 && column < getColumnCount()) {
                    if (getValueAt(0, column) != null) {
                        returnValue = getValueAt(0, column).getClass();
                    }
                }
                return returnValue;
            }
        };
        tableRacas = new JTable(modelRacas);
        tableRacas.setName("tableRacas");
        RowSorter<TableModel> sorterRacas = new TableRowSorter<TableModel>(tableRacas.getModel());
        tableRacas.setRowSorter(sorterRacas);
        // Pressing Delete in the table deletes the selected breed through removerRaca, after a
        // confirmation prompt.
        tableRacas.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    removerRaca();
                }
            }

        });
        scrollRacas = new JScrollPane(tableRacas);
        scrollRacas.setSize(d = new Dimension(450, 150));
        scrollRacas.setPreferredSize(d);
        scrollRacas.setMaximumSize(d);
        scrollRacas.setMinimumSize(d);

        // Rows hold code, description and scientific name as label/field pairs, then the breed
        // panel from column 1 spanning three columns; the last row is an empty panel with weight 1
        // that takes all spare space so the content stays at the top left.
        painelCentral.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = java.awt.GridBagConstraints.WEST;
        c.insets = new Insets(1, 1, 1, 1);

        painelCentral.add(labelCodigo, c);
        c.gridx++;
        painelCentral.add(textCodigo, c);
        c.gridy++;
        c.gridx = 0;
        painelCentral.add(labelDescricao, c);
        c.gridx++;
        painelCentral.add(textDescricao, c);
        c.gridy++;
        c.gridx = 0;
        painelCentral.add(labelCientificoEspecie, c);
        c.gridx++;
        painelCentral.add(textCientificoEspecie, c);
        c.gridy++;
        c.gridx = 1;
        c.gridwidth = 3;
        painelCentral.add(panelRacas, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 4;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        painelCentral.add(new JPanel(), c);

        // Breed panel grid: row 0 holds the two labels, row 1 the two fields and the Ok button,
        // and row 2 the table spanning five columns and filling the remaining space.
        c = new GridBagConstraints();
        c.insets = new Insets(0, 1, 0, 1);
        c.gridy = 0;
        c.gridx = 0;
        c.anchor = java.awt.GridBagConstraints.WEST;
        panelRacas.add(labelRaca, c);
        c.gridx++;
        panelRacas.add(labelCientificoRaca, c);
        c.gridy++;
        c.gridx = 0;
        panelRacas.add(textRaca, c);
        c.gridx++;
        panelRacas.add(textCientificoRaca, c);
        c.gridx++;
        panelRacas.add(buttonAdicionarRaca, c);
        buttonAdicionarRaca.setName("buttonAdicionarRaca");
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 5;
        c.gridheight = 3;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        panelRacas.add(scrollRacas, c);


        service = new EspecieService();
        // Sorts the table by breed name ascending from the start; controlaCampos then sets the
        // enabled state for the initial status.
        tableRacas.getRowSorter().toggleSortOrder(0);
        Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
        controlaCampos();
    }

    @Override
    public void defineAcessos() {
        // The access module comes from the static getModuloAcesso so the same id can be read
        // without an instance; Long.parseLong drops the leading zero, so "0103000101" becomes
        // 103000101.
        setModuloAcesso(getModuloAcesso());
        setModuloInsere(Long.parseLong("0103000101"));
        setModuloEdita(Long.parseLong("0103000102"));
        setModuloApaga(Long.parseLong("0103000103"));
    }

    public static long getModuloAcesso() {
        return Long.parseLong("0103000100");
    }

    @Override
    protected void controlaCampos() {
        // The code field is never editable; every other input is enabled only while the status is
        // 2 or 3.
        textCodigo.setEnabled(false);
        textDescricao.setEnabled(getStatus() == 3 || getStatus() == 2);
        textRaca.setEnabled(getStatus() == 3 || getStatus() == 2);
        buttonAdicionarRaca.setEnabled(getStatus() == 3 || getStatus() == 2);
        textCientificoEspecie.setEnabled(getStatus() == 3 || getStatus() == 2);
        textCientificoRaca.setEnabled(getStatus() == 3 || getStatus() == 2);
    }

    @Override
    protected AbstractThreadBean getBeanPreenchido() {
        // The code is copied from the field only in status 3, and the branch comes from
        // Variaveis.filialPadrao, where a non-numeric value makes parseInt throw. The breeds go
        // into a new HashSet built from racas, entries flagged for removal included.
        EspecieBean bean = new EspecieBean();
        FilialVO filial = new FilialVO();
        filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
        if (getStatus() == 3) {
            bean.setCodigo(Integer.parseInt(textCodigo.getText()));
        }
        bean.setFilial(filial);
        bean.setDescricao(textDescricao.getText());
        bean.setCientifico(textCientificoEspecie.getText());
        bean.setRacas(new HashSet(racas));
        return bean;
    }

    @Override
    protected String getCopiaFiliais() {
        return ParametrosGerais.getCopiaEspecie();
    }

    @Override
    protected void limparCampos() {
        textCodigo.setText("");
        textDescricao.setText("");
        textCientificoEspecie.setText("");
        textRaca.setText("");
        textCientificoRaca.setText("");
        // Empties the table, then replaces the list, so no breed from the previous record is
        // carried into the next one.
        limparRacas();
        racas = new ArrayList<RacaBean>();
    }

    @Override
    protected AbstractThreadBean pesquisar() {
        try {
            // Opens the service search with an empty EspecieVO; a null result returns null, and
            // any exception is shown to the user and also returns null.
            AbstractThreadVO vo = service.pesquisaVO(getTopLevelAncestor(), new EspecieVO(), "Pesquisando especies", false);
            if (vo == null) {
                return null;
            }
            return (EspecieBean) service.voToBean((EspecieVO) vo, EspecieBean.class);

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Especie:238");
            return null;
        }
    }

    private void limparRacas() {
        // Removing row 0 until the count reaches zero empties the model one row at a time.
        while (modelRacas.getRowCount() > 0) {
            modelRacas.removeRow(0);
        }
    }

    @Override
    protected void preencherCampos(AbstractThreadBean bean) {
        EspecieBean especieBean = (EspecieBean) bean;
        textCodigo.setText(Integer.toString(especieBean.getCodigo()));
        textDescricao.setText(especieBean.getDescricao());
        textCientificoEspecie.setText(especieBean.getCientifico());
        limparRacas();
        // The list is new, but it holds the same RacaBean objects as the bean, so later insert and
        // remove flags are set on those objects.
        racas = new ArrayList<RacaBean>(especieBean.getRacas());
        popularRacas();
    }

    @Override
    public boolean validaCampos() {
        // Returns true only when the description is not blank and at least one visible breed row
        // exists. Worked cases: description "CANINO" with 2 rows gives true; blank description
        // with 0 rows shows the warning, focuses the breed field and gives false; blank
        // description with 1 row gives false with no message.
        if (!Funcoes.textoVazio(textDescricao.getText())) {
            if (modelRacas.getRowCount() > 0) {
                return true;
            }
        }
        if (modelRacas.getRowCount() == 0) {
            Funcoes.mensagem(this, "Raças não cadastradas", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textRaca);
            return false;
        }

        return false;
    }

    public void adicionarRaca() {


        // Created here when a breed is added before any clear or load has run.
        if (racas == null) {
            racas = new ArrayList<RacaBean>();
        }
        Iterator it;
        RacaBean rac;
        RacaBean raca = null;
        // A blank breed name skips the lookup and the add, but the fields are still cleared and
        // focus returns to the breed field.
        if (!Funcoes.textoVazio(textRaca.getText())) {
            it = racas.iterator();
            while (it.hasNext()) {
                rac = (RacaBean) it.next();
                // Names match ignoring case, so "Poodle" and "POODLE" are the same breed; an
                // active match warns and returns before the fields are cleared.
                if (rac.getDescricao().equalsIgnoreCase(textRaca.getText())) {
                    if (!rac.isRemover()) {
                        Funcoes.mensagem(this, "Raça já cadastrada", Funcoes.MENSAGEM_AVISO);
                        return;
                    } else {
                        // a removed race with the same name is restored instead of duplicated
                        raca = rac;
                        raca.setRemover(false);
                    }
                }
            }
            FilialVO filial = new FilialVO();
            filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
            // A breed that is new to the list gets the default branch and the inserir flag; it is
            // only appended, and the table is then rebuilt from the list.
            if (raca == null) {
                raca = new RacaBean();
                raca.setDescricao(textRaca.getText());
                raca.setCientifico(textCientificoRaca.getText());
                raca.setFilial(filial);
                raca.setInserir(true);
                racas.add(raca);
            }
            limparRacas();
            popularRacas();
        }
        textRaca.setText("");
        textCientificoRaca.setText("");
        ScreenUtil.requisitarFoco(textRaca);
    }

    public void removerRaca() {
        Iterator iterator;
        RacaBean r;
        // Does nothing without a selection. When several rows are selected, only getSelectedRow,
        // the first one, is handled.
        if (tableRacas.getSelectedRowCount() > 0) {
            if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                // The sorter can reorder the view, so the view index is converted first. For
                // example, view row 0 after sorting may be model row 2, and reading row 0 of the
                // model directly would hit the wrong breed.
                int row = tableRacas.getRowSorter().convertRowIndexToModel(tableRacas.getSelectedRow());
                String desc = (String) modelRacas.getValueAt(row, 0);
                iterator = racas.iterator();
                while (iterator.hasNext()) {
                    r = (RacaBean) iterator.next();
                    // Flags the first entry whose name matches ignoring case instead of taking it
                    // out of the list, and stops there; the rebuilt table then hides it.
                    if (r.getDescricao().equalsIgnoreCase(desc)) {
                        r.setRemover(true);
                        limparRacas();
                        popularRacas();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void novo() {
        super.novo();
        // Focus moves to the description once the base class has switched the form into insert
        // mode; editar below does the same after switching to edit mode.
        ScreenUtil.requisitarFoco(textDescricao);
    }

    @Override
    public void editar() {
        super.editar();
        ScreenUtil.requisitarFoco(textDescricao);
    }

    /**
     * Appends rows in list order and skips entries flagged remover; callers empty the model first,
     * or rows would appear twice. The view order still comes from the sorter.
     */
    private void popularRacas() {
        Iterator it = racas.iterator();
        RacaBean raca;
        while (it.hasNext()) {
            raca = (RacaBean) it.next();
            if (!raca.isRemover()) {
                modelRacas.addRow(new Object[]{raca.getDescricao(), raca.getCientifico()});
            }
        }
    }

    @Override
    public String getRetornoParaPesquisa() {
        return retornoParaPesquisa;
    }

    @Override
    public void salvar(boolean limparCampos) {
        // Nothing is written unless validaCampos passes. Status 2 sends 0 as the second argument
        // and any other status sends 1, along with the default branch and the species copy
        // setting.
        if (validaCampos()) {
            AbstractThreadBean bean = getBeanPreenchido();
            if (bean != null) {
                try {
                    service.gravaAutoCopiaSemCommit(bean, (getStatus() == 2 ? 0 : 1), Variaveis.filialPadrao, getCopiaFiliais());
                    // The code is read from the bean after the service call and kept for
                    // getRetornoParaPesquisa; arquivaSQL then commits the work.
                    retornoParaPesquisa = ((EspecieBean) bean).getCodigo().toString();
                    Conexao.arquivaSQL();
                    // After clearing, the status is set to 1, so controlaCampos disables every
                    // input field.
                    if (limparCampos) {
                        limparCampos();
                        setStatus(1);
                        controlaCampos();
                    }
                } catch (Exception e) {
                    try {
                        // Any failure rolls the connection back first; a SQLException from the
                        // rollback itself is ignored, so the original error is still shown.
                        Conexao.anulaSQL();
                    } catch (SQLException ex) {
                    }
                    ErrorLogger.mostraMensagem(getTopLevelAncestor(), e.getMessage(), e.getStackTrace(), "Especie:86");
                }
            }
        }
    }

    @Override
    public String getCampoRetornoParaPesquisa() {
        return "epc_codigo";
    }
}
