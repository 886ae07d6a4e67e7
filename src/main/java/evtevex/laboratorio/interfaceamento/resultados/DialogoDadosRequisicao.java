/*
 * Shows a modal dialog with the notes, clinical data and requesting doctor of one requisition, all
 * read from columns of the Registro passed in. Both constructors build the whole screen through
 * jbInit and report any exception from it through ErrorLogger instead of throwing it. Only the
 * Frame constructor registers the dialog as a DisposeListener, and only when that frame is a
 * Laboratorio. The window's own close control is ignored, and the Fechar button just hides the
 * dialog.
 */
package evtevex.laboratorio.interfaceamento.resultados;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;

/**
 * Esta classe exibe na tela as informações referentes aos dados da requisição selecionada.<br>
 * <br>
 * O método {@link #jbInit(Registro)} na verdade cria e inicializa a tela.
 */
class DialogoDadosRequisicao extends JDialog implements DisposeListener {

	/**
	 * The Registro must already hold every column jbInit reads: req_obs, req_dclinicos,
	 * med_conselho, med_crm, med_uf and med_nome.
	 */
	public DialogoDadosRequisicao(Frame owner, String titulo, Registro rsRequisicao){
		super(owner,titulo);
		if(owner instanceof Laboratorio) {
			((Laboratorio)owner).addDisposeListener(this);
		}
		try {
			jbInit(rsRequisicao);
		} catch(Exception ex) {
			ErrorLogger.mostraMensagem(owner,ex.getMessage(),ex.getStackTrace());
		}
	}
	
	/**
	 * Unlike the Frame constructor, this one registers no dispose listener.
	 */
	public DialogoDadosRequisicao(Dialog owner, String titulo, Registro rsRequisicao){
		super(owner,titulo);
		try {
			jbInit(rsRequisicao);
		} catch(Exception ex) {
			ErrorLogger.mostraMensagem(owner,ex.getMessage(),ex.getStackTrace());
		}
	}

	/**
	 * Field initializers run right after the super call in each constructor, so these exist by the
	 * time jbInit uses them even though they are declared below the constructors.
	 */
	private JPanel pBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JButton btnFechar = new JButton("Fechar");
	
	public void jbInit(Registro rsRequisicao) throws Exception {
		setModal(true);
		setLayout(new BorderLayout());
		setSize(550,238);
		// With DO_NOTHING_ON_CLOSE and no window listener added here, the title-bar close does
		// nothing, so Fechar is the way out of the dialog.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setResizable(false);
		// Called after setSize, so the 550x238 size is already set when the dialog is centred.
		ScreenUtil.centralizar(this);
		// One border with an empty title is shared by the three doctor labels, giving each a frame
		// with no caption.
		Border titled = BorderFactory.createTitledBorder("");
		JPanel panelDados = new JPanel(new GridBagLayout());
		JPanel panelMedico = new JPanel(new GridBagLayout());
		getContentPane().add(pBotoes,BorderLayout.SOUTH);
		getContentPane().add(panelDados,BorderLayout.CENTER);
		JTextArea txtAreaObs = new JTextArea(rsRequisicao.getString("req_obs"));
		// Both text scroll panes get this 100x72 size. Because of weightx 1 and horizontal fill
		// below, GridBagLayout widens them to the free width, so the 72-pixel height is the part
		// that holds.
		Dimension d = new Dimension(100,72);
		txtAreaObs.setEditable(false);
		JScrollPane scrollObs = new JScrollPane(txtAreaObs);
		scrollObs.setSize(d);
		scrollObs.setPreferredSize(d);
		scrollObs.setMaximumSize(d);
		scrollObs.setMinimumSize(d);
		JTextArea txtAreadadosClinicos = new JTextArea(rsRequisicao.getString("req_dclinicos"));
		txtAreadadosClinicos.setEditable(false);
		JScrollPane scrollDcli = new JScrollPane(txtAreadadosClinicos);
		scrollDcli.setSize(d);
		scrollDcli.setPreferredSize(d);
		scrollDcli.setMaximumSize(d);
		scrollDcli.setMinimumSize(d);
		// Joins council and number; for example, council "CRM" and number "1234" give "CRM: 1234".
		JLabel labelCrmMedico = new JLabel( rsRequisicao.getString("med_conselho") + ": " + rsRequisicao.getString("med_crm"));
		labelCrmMedico.setBorder(titled);
		d = new Dimension(80,24);
		labelCrmMedico.setSize(d);
		labelCrmMedico.setPreferredSize(d);
		labelCrmMedico.setMaximumSize(d);
		labelCrmMedico.setMinimumSize(d);
		JLabel labelUfMedico = new JLabel(rsRequisicao.getString("med_uf"));
		d = new Dimension(30,24);
		labelUfMedico.setBorder(titled);
		labelUfMedico.setSize(d);
		labelUfMedico.setPreferredSize(d);
		labelUfMedico.setMaximumSize(d);
		labelUfMedico.setMinimumSize(d);
		JLabel labelNomeMedico = new JLabel(rsRequisicao.getString("med_nome"));
		d = new Dimension(600,24);
		labelNomeMedico.setBorder(titled);
		labelNomeMedico.setSize(d);
		labelNomeMedico.setPreferredSize(d);
		labelNomeMedico.setMinimumSize(d);
		// The main grid has three rows: notes, clinical data, then the doctor panel. Each row has
		// a caption in column 0 and a value spanning columns 1 and 2.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 1);
		c.gridx = 0;
		c.gridy = 0;
		panelDados.add(new JLabel("Obs.:"), c);
		c.gridx++;
		c.weightx = 1.0;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelDados.add(scrollObs,c);
		// Weight and span are reset for each caption cell, but fill stays HORIZONTAL from the
		// first row on, so the captions use it too.
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.gridwidth = 1;
		panelDados.add(new JLabel("Clínicos:"),c);
		c.gridx++;
		c.weightx = 1.0;
		c.gridwidth = 2;
		panelDados.add(scrollDcli,c);
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.gridwidth = 1;
		panelDados.add(new JLabel("Médico:"),c);
		c.gridx++;
		c.weightx = 1.0;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelDados.add(panelMedico,c);

		// The doctor panel lays out CRM, UF and name in one row. Only the name has weightx 1, so
		// it takes any spare width.
		GridBagConstraints c2 = new GridBagConstraints();
		c2.insets = new Insets(0, 0, 0, 1);
		c2.anchor = GridBagConstraints.WEST;
		c2.gridx = 0;
		c2.gridy = 0;
		panelMedico.add(labelCrmMedico,c2);
		c2.gridx++;
		c2.weightx = 0.0;
		c2.gridwidth = 1;
		panelMedico.add(labelUfMedico,c2);
		c2.gridx++;
		c2.weightx = 1.0;
		c2.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelMedico.add(labelNomeMedico,c2);
		pBotoes.add(btnFechar);
		Funcoes.montaEnter(pBotoes);
		// Alt+F triggers Fechar.
		btnFechar.setMnemonic('F');
		btnFechar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The dialog is modal, so hiding it lets the caller's blocked setVisible(true)
				// return. The dialog is not disposed here.
				setVisible(false);
			}
		});
		
	}

}
