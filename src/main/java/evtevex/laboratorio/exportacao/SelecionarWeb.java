/*
 * Swing screen where the user picks which destinos, médicos, convênios, exames, pacientes,
 * fiscais, responsáveis and usuários go into an export to the web, then runs it with a progress
 * bar and an elapsed-time label. The screen opens with every filter and Exportar disabled. Novo
 * turns them on through habilitaFiltro, and Exportar calls exportaDados, which copies record
 * counts and selections from each CheckItemFiltro into a new Exportar object and starts it. Fechar
 * stays disabled during the run and is re-enabled, together with the idle filter state, only
 * inside the threadParada callback registered on that object.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Tela para selecionar os registros a serem exportados do sistema para web
 */
public class SelecionarWeb extends FrmPadrao implements ActionListener {

    /**
     * Each filter item gets a condition text limiting rows to fil_codigo equal to
     * Variaveis.filialPadrao. The text is built when the screen is constructed, so a later change
     * of that variable does not reach a screen that is already open.
     */
    private CheckItemFiltro itemDestino = new CheckItemFiltro("Destinos", "Filtrar", "Filtrando destinos", "fil_codigo = "+ Variaveis.filialPadrao);
    /**
     * Only the médico item passes the index array {0,1,2} and a false flag. exportaDados later
     * reads it with getSelecionadosAvancado at those same three indexes, which match the
     * med_conselho, med_crm and med_uf columns set in montaFiltros.
     */
    private CheckItemFiltro itemMedico = new CheckItemFiltro("Médicos", "Filtrar", "Filtrando médicos", "fil_codigo = "+ Variaveis.filialPadrao, new int[]{0,1,2},false);
    private CheckItemFiltro itemConvenio = new CheckItemFiltro("Convênios", "Filtrar", "Filtrando convênios", "fil_codigo = "+ Variaveis.filialPadrao);
    private CheckItemFiltro itemExame = new CheckItemFiltro("Exames", "Filtrar", "Filtrando exames", "fil_codigo = "+ Variaveis.filialPadrao);
    private CheckItemFiltro itemPaciente = new CheckItemFiltro("Pacientes", "Filtrar", "Filtrando pacientes", "fil_codigo = "+ Variaveis.filialPadrao);
    /**
     * Fiscais and responsáveis both read the entidade table (see montaFiltros) and are told apart
     * only by ent_tipo 'I' versus 'P' in their condition.
     */
    private CheckItemFiltro itemFiscal = new CheckItemFiltro("Fiscais", "Filtrar", "Filtrando fiscais", "fil_codigo = "+ Variaveis.filialPadrao +
            " and ent_tipo = '"+ "I" +"'");
    private CheckItemFiltro itemResponsavel = new CheckItemFiltro("Responsáveis", "Filtrar", "Filtrando responsáveis", "fil_codigo = "+ Variaveis.filialPadrao +
            " and ent_tipo = '"+ "P" +"'");
    /**
     * The usuário item has an empty condition, so it is not limited by filial; in exportaDados it
     * contributes only a selection, never a record count.
     */
    private CheckItemFiltro itemUsuario = new CheckItemFiltro("Usuário", "Filtrar", "Filtrando usuários", "");
    
    
    /**
     * Exportar sits in the filter panel, not in panelBotoes, and is enabled only while the filters
     * are, see habilitaFiltro.
     */
    private JButton buttonExportar = new JButton("Exportar");
    private JButton buttonNovo = new JButton("Novo");
    private JButton buttonFechar = new JButton("Fechar");
    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JPanel panelFiltro = new JPanel(new GridBagLayout());
    /**
     * Shared constraints object reused for every cell of panelFiltro; montaFiltros changes it row
     * by row, so any field it sets carries over to all following rows.
     */
    private GridBagConstraints constraints = new GridBagConstraints();
    /**
     * Progress bar and time label are handed to each Exportar created in exportaDados; the label
     * starts at 00:00:00.
     */
    private JProgressBar progresso = new JProgressBar();
    private JLabel labelTempo = new JLabel("00:00:00");
    private JPanel panelCentro = new JPanel(new GridBagLayout());
    /**
     * Top cell of the centre panel; it is given no text here and takes the spare height, so the
     * time label and progress bar sit at the bottom.
     */
    private JLabel labelCentro = new JLabel();
    
    /**
     * Errors thrown while building the layout are shown through ErrorLogger instead of
     * propagating, so the screen is still constructed even if partly built.
     */
    public SelecionarWeb() {
        try {
            jbInit();
        } catch(Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Ends with the filters and Exportar disabled and Novo focused, which is the idle state the
     * screen returns to after each export or refused export.
     */
    private void jbInit() throws Exception {
        buttonExportar.setMnemonic('E');
        buttonFechar.setMnemonic('F');
        buttonNovo.setMnemonic('N');
        
        this.setLayout(new BorderLayout());
        add(panelBotoes, BorderLayout.SOUTH);
        add(panelFiltro, BorderLayout.WEST);
        add(panelCentro, BorderLayout.CENTER);
        panelBotoes.add(buttonNovo);
        panelBotoes.add(buttonFechar);
        Funcoes.criaBarraDescricao(this,
                "Selecionar para web",
                "Gera a exportação para exames, convênios, médicos selecionados",
                "integracao/sel_exp_web.jpg");
		panelFiltro.setBorder(new TitledBorder("Filtro"));
        panelFiltro.setPreferredSize(new Dimension(210, 100));
        montaFiltros();
        montaCentro();
        buttonFechar.addActionListener(this);
        buttonNovo.addActionListener(this);
        buttonExportar.addActionListener(this);
        habilitaFiltro(false);
        buttonNovo.grabFocus();
    }

    /**
     * Switches between the idle state (b false: filters and Exportar off, Novo on) and the editing
     * state (b true: the reverse), so once jbInit has run Novo and Exportar are never enabled at
     * the same time.
     */
    private void habilitaFiltro(boolean b) {
        itemDestino.setEnabled(b);
        itemMedico.setEnabled(b);
        itemConvenio.setEnabled(b);
        itemExame.setEnabled(b);
        itemPaciente.setEnabled(b);
        itemFiscal.setEnabled(b);
        itemResponsavel.setEnabled(b);
        itemUsuario.setEnabled(b);
        buttonExportar.setEnabled(b);
        buttonNovo.setEnabled(!b);
    }
    
    /**
     * Row 0 has weighty 1 and fills both ways, while rows 1 and 2 have weighty 0 and fill only
     * horizontally. All extra height therefore goes to labelCentro, and the time label and
     * progress bar keep their preferred height at the bottom.
     */
    private void montaCentro() {
        GridBagConstraints cons = new GridBagConstraints();
        cons.gridx = 0;
        cons.gridy = 0;
        cons.fill = GridBagConstraints.BOTH;
        cons.anchor = GridBagConstraints.NORTHWEST;
        cons.weightx = 1;
        cons.weighty = 1;
        panelCentro.add(labelCentro, cons);
        cons.gridy = 1;
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.anchor = GridBagConstraints.EAST;
        cons.weighty = 0;
        labelTempo.setHorizontalAlignment(SwingConstants.RIGHT);
        panelCentro.add(labelTempo, cons);
        cons.gridy = 2;
        panelCentro.add(progresso, cons);
    }

    /**
     * Binds each item to its table, column names, headers and widths. The hint column is always
     * the item's last column: 1 for the two-column items and 3 for médico.
     */
    private void montaFiltros() {
        itemDestino.setDados("destino",
                new String[]{"des_codigo","des_descricao"},
                new String[]{"Código","Descrição"},
                new int[]{70,0});
        itemDestino.setColunaHint(1);
        itemMedico.setDados("medico",
                new String[]{"med_conselho","med_crm","med_uf","med_nome"},
                new String[]{"Cons.","Código","UF","Nome"},
                new int[]{30,70,30,0});
        itemMedico.setColunaHint(3);
        itemConvenio.setDados("convenios",
                new String[]{"con_codigo","con_fantasia"},
                new String[]{"Código","Fantasia"},
                new int[]{70,0});
        itemConvenio.setColunaHint(1);
        itemExame.setDados("exames",
                new String[]{"exa_codigo","exa_descricao"},
                new String[]{"Código","Descrição"},
                new int[]{70,0});
        itemExame.setColunaHint(1);
        itemUsuario.setDados("usuario",
                new String[]{"usr_codigo","usr_nome"},
                new String[]{"Código","Nome"},
                new int[]{70,0});
        itemUsuario.setColunaHint(1);
        itemPaciente.setDados("paciente",
                new String[]{"pac_codigo","pac_nome"},
                new String[]{"Código","Nome"},
                new int[]{70,0});
        itemPaciente.setColunaHint(1);
        // Fiscais and responsáveis share the entidade table and the same columns; only their
        // constructor conditions differ.
        itemFiscal.setDados("entidade",
                new String[]{"ent_codigo","ent_fantasia"},
                new String[]{"Código","Nome"},
                new int[]{70,0});
        itemFiscal.setColunaHint(1);
        itemResponsavel.setDados("entidade",
                new String[]{"ent_codigo","ent_fantasia"},
                new String[]{"Código","Nome"},
                new int[]{70,0});
        itemResponsavel.setColunaHint(1);

        // Rows 0 to 7 hold the eight items, each spanning three columns and stretching
        // horizontally.
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = 3;
        constraints.weightx = 1;
        panelFiltro.add(itemDestino, constraints);
        constraints.gridy = 1;
        panelFiltro.add(itemMedico, constraints);
        constraints.gridy = 2;
        panelFiltro.add(itemConvenio, constraints);
        constraints.gridy = 3;
        panelFiltro.add(itemExame, constraints);
        constraints.gridy = 4;
        panelFiltro.add(itemPaciente, constraints);
        constraints.gridy = 5;
        panelFiltro.add(itemFiscal, constraints);
        constraints.gridy = 6;
        panelFiltro.add(itemResponsavel, constraints);
        constraints.gridy = 7;
        panelFiltro.add(itemUsuario, constraints);
        // Row 8 holds Exportar, right-aligned with no horizontal stretch; it has a fixed 100x20
        // preferred and minimum size, so it does not shrink when the panel narrows.
        constraints.gridy = 8;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = 3;
        constraints.weightx = 0;
        buttonExportar.setPreferredSize(new Dimension(100,20));
        buttonExportar.setMinimumSize(new Dimension(100,20));
        panelFiltro.add(buttonExportar, constraints);
        // Row 9 is an empty panel with weighty 1. It absorbs all spare height, keeping the items
        // and the button packed at the top of the filter panel.
        constraints.gridy = 9;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = 3;
        constraints.weightx = 1;
        constraints.weighty = 1;
        panelFiltro.add(new JPanel(), constraints);
    }

    /**
     * Access module code for this screen, parsed from a fixed text into a Long.
     */
    public static Long getModuloAcesso() {
        return Long.parseLong("0900200000");
    }

    /**
     * The three buttons share this listener, so the handler dispatches by identity of the event
     * source.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == buttonFechar) {
            // Fechar only hides the screen; nothing here disposes it.
            setVisible(false);
        } else if(e.getSource() == buttonNovo) {
            habilitaFiltro(true);
            buttonExportar.grabFocus();
        } else if(e.getSource() == buttonExportar) {
            // Exportar disables itself before the run so a second click cannot start another
            // export. It stays off until habilitaFiltro runs again, either after a refused
            // permission or in the end callback.
            buttonExportar.setEnabled(false);
            exportaDados();
        }
    }

    /**
     * Refuses to run when Variaveis.exportarWebFilial is false, showing an error and putting the
     * screen back to idle with Novo focused.
     */
    private void exportaDados() {
        if(!Variaveis.exportarWebFilial) {
            Funcoes.mensagem(this, "A filial não tem permissão para exportar dados para web", Funcoes.MENSAGEM_ERRO);
            habilitaFiltro(false);
            buttonNovo.grabFocus();
            return;
        }
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        buttonFechar.setEnabled(false);
        Exportar exportar = new Exportar(progresso, labelTempo);
        // An unchecked item contributes a count of 0 and no selection. For example, with only
        // médicos checked, every count except setQtdeMedicos is 0 and only setSelecaoMedicos is
        // called.
        exportar.setQtdeDestinos(itemDestino.isSelected() ? itemDestino.getQtdeRegistros() : 0);
        exportar.setQtdeMedicos(itemMedico.isSelected() ? itemMedico.getQtdeRegistros() : 0);
        exportar.setQtdeConvenios(itemConvenio.isSelected() ? itemConvenio.getQtdeRegistros() : 0);
        exportar.setQtdeExames(itemExame.isSelected() ? itemExame.getQtdeRegistros() : 0);
        exportar.setQtdePacientes(itemPaciente.isSelected() ? itemPaciente.getQtdeRegistros() : 0);
        exportar.setQtdeFiscais(itemFiscal.isSelected() ? itemFiscal.getQtdeRegistros() : 0);
        exportar.setQtdeResponsaveis(itemResponsavel.isSelected() ? itemResponsavel.getQtdeRegistros() : 0);
        if(itemDestino.isSelected()) {
            exportar.setSelecaoDestino(itemDestino.getSelecionados(0));
        }
        // Médico selections are passed as three parallel lists, one for each index given to its
        // constructor (conselho, crm and uf).
        if(itemMedico.isSelected()) {
            exportar.setSelecaoMedicos(itemMedico.getSelecionadosAvancado(0),
                    itemMedico.getSelecionadosAvancado(1),
                    itemMedico.getSelecionadosAvancado(2));
        }
        if(itemConvenio.isSelected()) {
            exportar.setSelecaoConvenio(itemConvenio.getSelecionados(0));
        }
        if(itemExame.isSelected()) {
            exportar.setSelecaoExame(itemExame.getSelecionados(0));
        }
        if(itemPaciente.isSelected()) {
            exportar.setSelecaoPaciente(itemPaciente.getSelecionados(0));
        }
        if(itemFiscal.isSelected()) {
            exportar.setSelecaoFiscal(itemFiscal.getSelecionados(0));
        }
        if(itemResponsavel.isSelected()) {
            exportar.setSelecaoResponsavel(itemResponsavel.getSelecionados(0));
        }
        if(itemUsuario.isSelected()) {
            exportar.setSelecaoUsuario(itemUsuario.getSelecionados(0));
        }
        // Fechar stays disabled and the filters stay enabled until this callback runs.
        exportar.addAvisaFinal(new AvisaFinal() {
            @Override
            public void threadParada() {
                habilitaFiltro(false);
                buttonFechar.setEnabled(true);
            }
        });
        exportar.start();
        // The default cursor returns as soon as start returns, whenever the export itself ends.
        this.setCursor(Cursor.getDefaultCursor());
    }
}
