/*
 * Modal dialog that gathers a list of guide numbers. A code typed in the field is appended by the
 * Ok button to a one-column table, and the Delete key removes the selected row. setGuias preloads
 * rows, and getGuias reads them back in table order.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;

public class InformarNumerosGuia extends AbstractDialogoOKCancelar {

	private JLabel labelGuia = new JLabel("Guia");
	
	private TTextField textGuia = new TTextField(20, "[a-zA-Z0-9./-]+");
	
	private JButton buttonOkGuia = new JButton("Ok");

	private ModeloGridTable modelo = new ModeloGridTable(new String[] {"Guias"});
	
	private JTable tableGuia = new JTable(modelo);
	
	private JScrollPane scrollGuias;
	
	/**
	 * Any owner that is not a Frame is treated as a Dialog.
	 */
	public static InformarNumerosGuia novaInstancia(Component owner) {
		if (owner instanceof Frame)
			return new InformarNumerosGuia((Frame) owner);
		else
			return new InformarNumerosGuia((Dialog) owner);
	}
	
	public InformarNumerosGuia(Frame owner) {
		super(owner, "Guias para solicitação");
		// A failure while building the screen is reported through ErrorLogger and the constructor
		// still returns the instance.
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
		}
	}
	
	public InformarNumerosGuia(Dialog owner) {
		super(owner, "Guias para solicitação");
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace());
		}
	}
	
	private void jbInit() {
		setSize(260, 310);
		setLocationRelativeTo(getParent());
		setModal(true);
		setResizable(false);
		// The window's own close control does nothing by itself.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// Ícone de sistema
		setIconImage(ImagemUtils.carregaImagemEvtevex("icone64x64.png").getImage());
		// Componentes
		scrollGuias = new JScrollPane(tableGuia);
		scrollGuias.setPreferredSize(new Dimension(20,200));
		scrollGuias.setMinimumSize(new Dimension(20,200));
		textGuia.setPreferredSize(new Dimension(170,20));
		textGuia.setMaximumSize(new Dimension(170,20));
		buttonOkGuia.setMargin(new Insets(1,1,1,1));
		buttonOkGuia.setPreferredSize(new Dimension(20,20));
		buttonOkGuia.setMaximumSize(new Dimension(20,20));
		JPanel panel = this.getPanelCentral();
		// Layout
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// Row 0 holds the label, row 1 the text field in column 0 and the Ok button in column 1,
		// and row 2 the table spanning both columns.
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel.add(labelGuia, c);
		c.gridy++;
		panel.add(textGuia, c);
		c.gridx++;
		panel.add(buttonOkGuia, c);
		c.gridx = 0;
		c.gridwidth = 2;
		c.gridy++;
		panel.add(scrollGuias, c);
		c.gridy++;
		Funcoes.montaEnter(panel);
		// Listener
		montaListener();
		// Requisita foco
		ScreenUtil.requisitarFoco(textGuia);
	}
	
	private void montaListener() {
		buttonOkGuia.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Linear scan with case-sensitive equals. If the code is already listed, the field
				// is just cleared: with "A1" in the table, typing "A1" adds nothing, but "a1" is
				// added.
				for (int i = 0; i < modelo.getRowCount(); i++) {
					Object[] guia = modelo.getLineValue(i);
					if (((String) guia[0]).equals(textGuia.getText())) {
						textGuia.setText("");
						return;
					}
				}
				// Appends the new code as the last row, then clears the field and returns focus to
				// it for the next entry.
				modelo.addLine(new Object[] {textGuia.getText()});
				textGuia.setText("");
				ScreenUtil.requisitarFoco(textGuia);
			}
		});
		
		tableGuia.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Delete on the table removes the row currently selected.
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					modelo.removeLine(tableGuia.getSelectedRow());
				}
			}
		});
	}
	
	/**
	 * Devolve a lista das guias digitadas na tela
	 */
	public List<String> getGuias() {
		// Builds a new list on each call, copying column 0 of every row in table order.
		List<String> listaGuias = new ArrayList<String>();
		for (int i = 0; i < modelo.getRowCount(); i++) {
			Object[] objeto = modelo.getLineValue(i);
			listaGuias.add((String) objeto[0]);
		}
		return listaGuias;
	}
	
	/**
	 * Insere as guias na tela
	 */
	public void setGuias(List<String> listaGuias) {
		// Appends to the rows already present rather than replacing them, and does not skip
		// duplicates the way the Ok button does. A null or empty list changes nothing.
		if (listaGuias != null && !listaGuias.isEmpty()) {
			for (String guia : listaGuias) {
				modelo.addLine(new Object[]{guia});
			}
		}
	}
}
