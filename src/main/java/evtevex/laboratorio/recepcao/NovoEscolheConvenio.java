/*
 * A modal dialog that lists health plans (code and name) and lets the user confirm one. The caller
 * sets the mode with setTipo, fills the grid with setConvenios, shows the dialog, which blocks
 * until the confirm or cancel button hides it, and then reads getOK and
 * getCodigoConvenioSelecionado. A double click on a row acts as the confirm button. When the owner
 * is the Laboratorio frame, the dialog registers itself as its DisposeListener.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Esta classe é usada para selecionar um convênio.
 * Ela volta as informações para a mesma que o chamou
 */
class NovoEscolheConvenio extends JDialog implements DisposeListener {
	private FrmPadrao panel = new FrmPadrao();
	private JPanel panelBotao = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JButton buttonImprimirCriar = new JButton("Imprimir"); //$NON-NLS-1$
	private JButton botaoCancelar = new JButton("Cancelar"); //$NON-NLS-1$

	private JLabel label1 = new JLabel("Selecione o convênio a ser impresso"); //$NON-NLS-1$
	private JTable table = new JTable();
	private JScrollPane scroll = new JScrollPane(table);
	private ModeloGridTable modelo = new ModeloGridTable(new String[] {
			"Código", //$NON-NLS-1$
			"Convênio" //$NON-NLS-1$
	});
	/**
	 * Row index of the confirmed plan, -1 until a confirm picks a row; setConvenios does not reset
	 * it.
	 */
	private int posicaoSelecionado = -1;
	
	public static final int TIPO_REQUISICAO = 1;
	public static final int TIPO_IMPRIMIR = 2;
	public static final int TIPO_SELECIONAR = 3;
	public static final int TIPO_ENVIAR = 4;
	
	/**
	 * Set true only by the confirm button and false by cancel, so the caller can tell which one
	 * closed the dialog.
	 */
	private boolean ok = false;

	public NovoEscolheConvenio(JFrame owner, String title) {
		super(owner, title);
		if (owner instanceof Laboratorio)
			((Laboratorio)owner).addDisposeListener(this);
		setModal(true);
		setSize(new Dimension(350, 306));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		buttonImprimirCriar.setMnemonic('I');
		getContentPane().add(panelBotao, BorderLayout.SOUTH);
		panelBotao.add(buttonImprimirCriar);
		panelBotao.add(botaoCancelar);
		// Centers the dialog on the owner's bounds, so owner must be non-null.
		setLocation(ScreenUtil.getCentralizado(owner.getBounds(), getSize()));

		label1.setBounds(new Rectangle(5, 5, 333, 14));
		scroll.setBounds(new Rectangle(5, 21, 333, 215));
		table.setModel(this.modelo);
		this.modelo.setColumnSize(new int[] { 70, 0 }, this.table);
		panel.add(label1);
		panel.add(scroll);

		buttonImprimirCriar.setMnemonic('I');
		botaoCancelar.setMnemonic('C');
		ScreenUtil.requisitarFoco(table);

		this.buttonImprimirCriar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// With no selected row, a grid holding exactly one plan confirms that plan at
				// index 0; with more rows the previous value of posicaoSelecionado is kept.
				if (table.getSelectedRow() > -1)
					posicaoSelecionado = table.getSelectedRow();
				else if (table.getRowCount() == 1)
					posicaoSelecionado = 0;
				
				ok = true;
				setVisible(false);
			}
		});

		this.botaoCancelar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ok = false;
				setVisible(false);
			}
		});

		this.table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					buttonImprimirCriar.doClick();
			}
		});
	}

	/**
	 * Preenche a grade com as informações necessárias
	 * 
	 * @param selecao
	 */
	public void setConvenios(DadosConvenios[] selecao) {
		this.modelo.clear();

		for (DadosConvenios d : selecao)
			this.modelo.addLine(new String[] {
				String.valueOf(d.getCodigo()), d.getFantasia()
			});
		
		// Preselecting row 0 means a confirm without clicking picks the first plan.
		if (this.modelo.getRowCount() > 0)
			this.table.setRowSelectionInterval(0, 0);
	}

	/**
	 * Retorna a posição selecionada na grade
	 * 
	 * @return int
	 */
	public int getPosicaoSelecionada() {
		return posicaoSelecionado;
	}
	
	/**
	 * Retorna o código do convênio selecionado na grade
	 * 
	 * @return Integer
	 */
	public Integer getCodigoConvenioSelecionado() {
		// Column 0 holds the code as text, so a row showing "15" returns Integer 15; -1 gives
		// null.
		if (posicaoSelecionado != -1)
			return Integer.valueOf(this.modelo.getValueAt(posicaoSelecionado, 0).toString());
		
		return null;
	}
	
	/**
	 * Retorna o Ok
	 * 
	 * @return boolean
	 */
	public boolean getOK() {
		return this.ok;
	}
	
	/**
	 * "Sobe" o tipo do formulário para saber como sera a janela
	 * 
	 * @param tipo
	 */
	public void setTipo(int tipo) {
		// Any value other than TIPO_REQUISICAO, TIPO_IMPRIMIR or TIPO_ENVIAR, TIPO_SELECIONAR
		// included, falls to the generic "Selecionar" labels.
		if (tipo == TIPO_REQUISICAO) {
			this.buttonImprimirCriar.setText("Criar");
			label1.setText("Selecione o convênio para a requisição");
		} else if (tipo == TIPO_IMPRIMIR) {
			this.buttonImprimirCriar.setText("Imprimir");
			label1.setText("Selecione o convênio para imprimir");
		} else if (tipo == TIPO_ENVIAR) {
			this.buttonImprimirCriar.setText("Enviar");
			label1.setText("Selecione o convênio para enviar e-mail");
		}
		else {
			this.buttonImprimirCriar.setText("Selecionar");
			label1.setText("Selecione o convênio");
		}
	}
}
