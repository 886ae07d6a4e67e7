/*
 * Modal Swing dialog for editing a list of fixed lines, each an ObjetoLinhaFixa with a title,
 * color, line type, point type and a list of values. The caller loads lines as XML strings with
 * setItens and point labels with setRotulos, shows the dialog, then checks ok() and reads
 * getItens(), which turns each line back into XML. Typing a title and pressing Adicionar creates a
 * line; selecting it copies its properties into the combos and the values area, and Definir writes
 * them back. Definir is enabled only when every value line is numeric and the value lines match
 * the label lines in count.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.util.CorComboBox;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class DialogoLinhasFixas extends JDialog implements ActionListener {

	private JTextField textLinha = new JTextField();
	private JButton buttonAdicionar = ComponenteFactory.novoJButton("Adicionar", 'A', (ActionListener) this);
	private DefaultListModel modelLinhas = new DefaultListModel();
	private JList listLinhas = new JList(modelLinhas);
	private CorComboBox comboCor = new CorComboBox(true);
	
	private JTextArea textRotulos = new JTextArea();
	private JTextArea textValores = new JTextArea();
	private JButton buttonDefinir = ComponenteFactory.novoJButton("Definir", 'D', (ActionListener) this);

	private JComboBox comboTipoLinha = new JComboBox(TipoLinha.getTipos());
	private JComboBox comboPonto = new JComboBox(TipoPonto.getTipos());

	private JButton buttonOk = ComponenteFactory.novoJButton("OK", 'O', (ActionListener) this, null, null);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', (ActionListener) this, null, null);

	/**
	 * Set only when the dialog is closed through OK or Cancelar, so closing it any other way
	 * leaves it false.
	 */
	private boolean ok;

	/**
	 * Returns null when the parent is neither a Frame nor a Dialog, null included.
	 */
	public static DialogoLinhasFixas novaInstancia(Object pai) {
		if (pai instanceof Frame) {
			return new DialogoLinhasFixas((Frame) pai);
		} else if (pai instanceof Dialog) {
			return new DialogoLinhasFixas((Dialog) pai);
		}

		return null;
	}

	public DialogoLinhasFixas(Frame pai) {
		super(pai, "Linhas fixas", true);
		iniciar();
	}

	public DialogoLinhasFixas(Dialog pai) {
		super(pai, "Linhas fixas", true);
		iniciar();
	}

	/**
	 * Appends to whatever the list already holds; a null list is ignored and entries that
	 * newFromXML cannot build are skipped.
	 */
	public void setItens(List<String> itens) {
		if (itens != null) {
			for (Iterator<String> it = itens.iterator(); it.hasNext();) {
				ObjetoLinhaFixa o = ObjetoLinhaFixa.newFromXML(it.next());
				if (o != null) {
					modelLinhas.addElement(o);
				}
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if ((o == buttonOk) || (o == buttonCancelar)) {
			this.ok = (o == buttonOk);
			dispose();
		} else if (o == buttonAdicionar) {
			if (textLinha.getText().trim().length() > 0) {
				boolean podeAdicionar = true;
				// Duplicate titles are rejected case-insensitively against the trimmed text, so
				// with "Meta" listed, typing " meta " adds nothing, though the field is still
				// cleared.
				for (int i=0; i < modelLinhas.getSize(); i++) {
					if ( ((ObjetoLinhaFixa) modelLinhas.get(i)).getTitulo().equalsIgnoreCase(this.textLinha.getText().trim()) ) {
						podeAdicionar = false;
						break;
					}
				}
				
				if ( podeAdicionar ) {
					modelLinhas.addElement(new ObjetoLinhaFixa(textLinha.getText().trim()));
				}
				
				textLinha.setText("");
				textLinha.grabFocus();
			}
		} else if (o == buttonDefinir) {
			// With no selection nothing is stored, yet the values area and color below are still
			// reset.
			if (listLinhas.getSelectedIndex() > -1) {
				ObjetoLinhaFixa ol = (ObjetoLinhaFixa) modelLinhas.get(listLinhas.getSelectedIndex());
				ol.setCor(comboCor.getCorSelecionada());
				ol.setTipoLinha((TipoLinha) comboTipoLinha.getSelectedItem());		
				ol.setTipoPonto((TipoPonto) comboPonto.getSelectedItem());
				// Values are replaced, not merged: each line of the area becomes one value, and an
				// empty area still yields one empty string from split.
				ol.limparValores();
				
				for (String s : textValores.getText().split("\n")) {
					ol.adicionarValor(s);
				}
			}
			
			textValores.setText("");
			// Only the color resets here; the line and point type combos keep their last choice.
			comboCor.setCorSelecionada(Color.BLACK);
		}
	}

	/**
	 * The XML strings come out in the list's display order.
	 */
	public List<String> getItens() {
		ArrayList<String> retorno = new ArrayList<String>();

		for (int i = 0; i < modelLinhas.getSize(); i++) {
			ObjetoLinhaFixa of = (ObjetoLinhaFixa) modelLinhas.get(i);
			retorno.add(of.getXML());
		}

		return retorno;
	}

	public boolean ok() {
		return this.ok;
	}

	private void iniciar() {
		JPanel panel = null;

		panel = ComponenteFactory.novoJPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3), javax.swing.BorderFactory
				.createEtchedBorder());
		panel.add(buttonOk);
		panel.add(buttonCancelar);

		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(panel, BorderLayout.SOUTH);

		this.getContentPane().add(panel = new JPanel(new BorderLayout()), BorderLayout.CENTER);

		textLinha.setPreferredSize(new Dimension(247, 20));
		buttonAdicionar.setPreferredSize(new Dimension(100, 20));
		listLinhas.setPreferredSize(new Dimension(100, 50));
		JScrollPane scrollTitulos = new JScrollPane(listLinhas);
		scrollTitulos.setPreferredSize(new Dimension(160, 220));
		
		panel.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, 1, 1, new Component[] { new JLabel("Título:"),
				textLinha, buttonAdicionar }), BorderLayout.NORTH);
		// The receiver panel is evaluated before the argument reassigns it, so the titled
		// properties panel goes into the center panel, and from here on panel refers to the titled
		// one.
		panel.add(ComponenteFactory.novoJPanelBorderLayout(panel = ComponenteFactory
				.novoJPanel(null, new TitledBorder("Propriedades da linha")), null, null, null, scrollTitulos),
				BorderLayout.CENTER);
		
		// The properties panel uses absolute positioning, so every child below needs explicit
		// bounds or it will not show.
		panel.setLayout(null);
		
		JLabel labelCor = new JLabel("Cor da linha:");
		labelCor.setBounds(5, 20, 80, 20);
		comboCor.setBounds(85, 20, 142, 20);

		JLabel labelTipoLinha = new JLabel("Tipo:");
		labelTipoLinha.setBounds(5, 41, 80, 20);
		comboTipoLinha.setBounds(85, 41, 142, 20);
		
		JLabel labelPonto = new JLabel("Ponto:");
		labelPonto.setBounds(5, 62, 80, 20);
		comboPonto.setBounds(85, 62, 142, 20);
		
		comboCor.setCorSelecionada(Color.BLACK);

		listLinhas.setCellRenderer(new RenderListLinhas());
		
		JPanel p2 = new JPanel();
		p2.setLayout(null);
		p2.setBorder(new TitledBorder("Pontos"));
		p2.setBounds(3, 83, 226, 100);
		
		JScrollPane sp = new JScrollPane(textRotulos);
		sp.setBounds(4, 16, 108, 80);
		p2.add(sp);

		JScrollPane sp2 = new JScrollPane(textValores);
		sp2.setBounds(115, 16, 108, 80);
		p2.add(sp2);
		
		buttonDefinir.setBounds(103, 190, 125, 22);

		panel.add(labelCor);
		panel.add(comboCor);
		panel.add(labelTipoLinha);
		panel.add(comboTipoLinha);
		panel.add(labelPonto);
		panel.add(comboPonto);
		panel.add(p2);
		panel.add(buttonDefinir);
		
		textRotulos.setEditable(false);
		// ponto digitado vira vírgula decimal
		textValores.setDocument(new PlainDocument(){
            public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
                // Only a lone "." insert is converted; pasted text containing dots goes in
                // unchanged.
                if (str.equals(".")){
                    super.insertString(offset, ",", attr);
                } else {
                    super.insertString(offset, str, attr);
                }
            }
		});
		
		listLinhas.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Loads the selected line into the editors, one value per line of the area; a
				// newline is prepended only once the area holds non-blank text.
				if ( (modelLinhas.getSize() > 0) && (listLinhas.getSelectedIndex() > -1) && (modelLinhas.get(listLinhas.getSelectedIndex()) != null) ) {
					textValores.setText("");
					ObjetoLinhaFixa o = (ObjetoLinhaFixa) modelLinhas.get(listLinhas.getSelectedIndex());
					comboCor.setCorSelecionada(o.getCor());
					comboTipoLinha.setSelectedItem(o.getTipoLinha());
					comboPonto.setSelectedItem(o.getTipoPonto());
					
					for (String s : o.getValores()) {
						textValores.append( (textValores.getText().trim().length() > 0) ? ("\n" + s) : s);
					}
				}
				
			}
		});
		
		listLinhas.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if ( (e.getKeyCode() == KeyEvent.VK_DELETE) && (listLinhas.getSelectedIndex() > -1) ) {
					// Selecting index 0 after a removal fires the selection listener, which
					// reloads the editors from the first remaining line.
					modelLinhas.remove(listLinhas.getSelectedIndex());
					if ( modelLinhas.getSize() > 0 ) {
						listLinhas.setSelectedIndex(0);
					}
				}
			}
		});

		
		textValores.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// Starts false and is set per line, stopping at the first line that fails.
				boolean todosNumeros = false;
				String texto[] = textValores.getText().split("\n");
				for (String s : texto) {
					// Accepts an optional minus, digits with dot-separated groups and an optional
					// comma decimal part: "-1.234,5" matches, "1,2,3" and an empty line do not.
					todosNumeros = s.matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?");
					if ( !todosNumeros ) {
						break;
					}
				}
				
				// Requires as many value lines as label lines, e.g. three labels need exactly
				// three values; getLineCount reports 1 even for an empty area.
				buttonDefinir.setEnabled( todosNumeros && (textRotulos.getLineCount() == textValores.getLineCount()) );
			}
		});
		
		pack();
		// Width is fixed at 400 while the height comes from the packed layout.
		setSize(400, getPreferredSize().height);
		ScreenUtil.centralizar(this);
	}

	/**
	 * Each label is the titulo value taken from an XML string; blank titles are skipped, and the
	 * labels are appended after any text already present.
	 */
	public void setRotulos(List<String> rotulos) {
		for (String xml : rotulos) {
			String titulo = StringUtil.getValor(xml, "titulo");
			if ( titulo.trim().length() > 0 ) {
				if ( textRotulos.getText().length() > 0 ) {
					textRotulos.append("\n" + titulo);
				} else {
					textRotulos.append(titulo);
				}
			}
		}
	}
	
}
