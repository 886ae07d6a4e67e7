/*
 * A modal dialog in which the user builds a list of search conditions, each made of a field, an
 * operator index and a value, and then confirms or cancels. The caller adds fields with
 * adicionaCampo, may preload conditions with setSelecao, and shows the dialog. After it is hidden,
 * the caller reads filtrar() and getSelecao(). The field combo's listener picks the field's
 * default operator and swaps between a masked text field and a yes/no combo. The conditions live
 * in a DefaultListModel shared by the JList, which RenderLista draws.
 */
package evtevex.comum.pesquisa;

import evtevex.comum.ParametrosUsuarios;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

public class PesquisaAvancada extends JDialog implements ActionListener {

	JPanel panelTopo = new JPanel(new GridBagLayout());
	JPanel panelCentro = new JPanel(new BorderLayout());
	JPanel panelBotoes= new JPanel(new BorderLayout());
	JButton buttonFiltrar = ComponenteFactory.novoJButton("Filtrar", 'F', this);
	JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
	JCheckBox checkManterPesquisa = ComponenteFactory.novoJCheckBox("Manter a pesquisa para consulta", 'M');
	JComboBox comboCampo = new JComboBox();
	/**
	 * The positions 0 to 3 of these choices are the operator codes stored in
	 * SelecaoPesquisaAvancada and decoded by RenderLista and toString.
	 */
	JComboBox comboFiltro = new JComboBox(new String[]{"inicie com", "termine com", "contenha", "seja igual a"});
	/**
	 * Used instead of textPesquisa for fields whose tipo is 5; both sit in the same grid cell and
	 * only one is visible at a time.
	 */
	JComboBox comboTextoFiltro = ComponenteFactory.novoJComboBox(new String[]{"Sim", "Não"});
	JFormattedTextField textPesquisa = new JFormattedTextField();
	JButton buttonAdicionar = ComponenteFactory.novoJButton("Adicionar", 'A', this);
	JList listSelecaoPesquisaAvancada = new JList();
	/**
	 * Set only when Filtrar or Cancelar is pressed; closing the window any other way leaves the
	 * previous value.
	 */
	boolean filtrar = false;
	/**
	 * Backing store for the list: getSelecao, setSelecao, campoAdicionado and the Delete key all
	 * work on it.
	 */
	DefaultListModel modelo = new DefaultListModel();

	public PesquisaAvancada(Dialog owner) {
		super(owner, "Pesquisa avançada");
		iniciar();
	}//new_

	private void iniciar() {
		setSize(new Dimension(630, 300));
		setLayout(new BorderLayout());
		setModal(true);
		JPanel p = new JPanel(new BorderLayout());
		add(p, BorderLayout.CENTER);
		p.setBorder(ScreenUtil.criarBordaVazia());
		p.add(panelTopo, BorderLayout.NORTH);
		p.add(panelCentro, BorderLayout.CENTER);
		p.add(panelBotoes, BorderLayout.SOUTH);
		panelBotoes.add(checkManterPesquisa, BorderLayout.WEST);
		panelBotoes.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[]{buttonFiltrar, buttonCancelar}), BorderLayout.CENTER);
		montaPanelTopo();
		listSelecaoPesquisaAvancada.setModel(modelo);
		listSelecaoPesquisaAvancada.setCellRenderer(new RenderLista());
		panelCentro.add(new JScrollPane(listSelecaoPesquisaAvancada), BorderLayout.CENTER);
		Funcoes.montaEnter(panelTopo);
		// The checkbox is restored only when the user parameter exists; it is saved back only when
		// Filtrar is pressed.
		checkManterPesquisa.setSelected(ParametrosUsuarios.getValor("Pesquisa.manterPesquisa")!=null&&StringUtil.getBoolean(ParametrosUsuarios.getValor("Pesquisa.manterPesquisa"), "manterPesquisa"));
		listSelecaoPesquisaAvancada.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Delete removes the selected condition; an index of -1 means nothing is selected,
				// so nothing is removed.
				if (e.getKeyCode() == KeyEvent.VK_DELETE && listSelecaoPesquisaAvancada.getSelectedIndex() > -1) {
					modelo.removeElementAt(listSelecaoPesquisaAvancada.getSelectedIndex());
				}//if_
			}//keyPressed
		});
		comboCampo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Adding the first item to an empty combo selects it and fires this listener, so
				// there is no null cast when the combo is empty.
				if(comboCampo.getItemCount() > 0) {
					CampoPesquisa c = (CampoPesquisa)comboCampo.getSelectedItem();
					// The field's default operator is used directly as a combo index, so it must
					// be between 0 and 3.
					comboFiltro.setSelectedIndex(c.getOpcao());
					// Fields of tipo 5 take a yes/no answer instead of typed text.
					if(c.getTipo() == 5){
						comboTextoFiltro.setVisible(true);
						textPesquisa.setVisible(false);
						panelTopo.revalidate();
						panelTopo.repaint();
					}else{
						comboTextoFiltro.setVisible(false);
						textPesquisa.setVisible(true);
						if(ArraysUtil.contem(panelTopo.getComponents(), comboTextoFiltro)) {
							panelTopo.revalidate();
							panelTopo.repaint();
						}//if_
						// The old mask is cleared first so that it cannot reject the empty value
						// set for the new field.
						textPesquisa.setFormatterFactory(null);
						if(!Funcoes.textoVazio(c.getMascara())){
							try {
								textPesquisa.setValue("");
								// If the mask is invalid, the exception is ignored and the field
								// is left with no formatter factory.
								textPesquisa.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter(c.getMascara())));
							} catch (ParseException ex) {
							}//catch
						}else{
							textPesquisa.setFormatterFactory(new DefaultFormatterFactory());
							textPesquisa.setText("");
						}//if_else
					}//if_else
				}//if
			}//actionPerformed

		});
	}//iniciar

	public boolean filtrar() {
		return filtrar;
	}//filtrar

	public ArrayList<SelecaoPesquisaAvancada> getSelecao() {
		// Builds a new list holding only the SelecaoPesquisaAvancada elements, in display order.
		ArrayList retorno = new ArrayList();
		for(int i=0; i < modelo.getSize(); i++) {
			if(modelo.getElementAt(i) instanceof SelecaoPesquisaAvancada) retorno.add(modelo.getElementAt(i));
		}//for
		return retorno;
	}//getSelecao

	public void setSelecao(ArrayList<SelecaoPesquisaAvancada> selecao) {
		// Replaces the current conditions rather than appending to them.
		modelo.removeAllElements();
		for(SelecaoPesquisaAvancada s : selecao) modelo.addElement(s);
	}//setSelecao

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == buttonFiltrar || e.getSource() == buttonCancelar) {
			filtrar = e.getSource() == buttonFiltrar;
			if(filtrar) {
				// Saved as a tagged string that iniciar reads back with StringUtil.getBoolean.
				ParametrosUsuarios.setValor("Pesquisa.manterPesquisa", StringUtil.getTag("manterPesquisa", checkManterPesquisa.isSelected()?"true":"false"));
			}//if
			setVisible(false);
		}else if(e.getSource() == buttonAdicionar && (textoPreenchido() || comboTextoFiltro.getSelectedIndex() >= 0)) {
			CampoPesquisa campo =((CampoPesquisa)comboCampo.getSelectedItem());
			// Only one condition is allowed per field, with names compared case-insensitively. If
			// the user adds "Nome" a second time, nothing is added, but the inputs below are still
			// cleared.
			if(!campoAdicionado(campo) && (campo.getTipo() != 5 || comboTextoFiltro.getSelectedItem() != null)) {
				SelecaoPesquisaAvancada op = new SelecaoPesquisaAvancada((CampoPesquisa)comboCampo.getSelectedItem(),
						comboFiltro.getSelectedIndex(),
						campo.getTipo() == 5?comboTextoFiltro.getSelectedItem().toString():
							textPesquisa.getText());
				modelo.addElement(op);
			}//if
			textPesquisa.setText("");
			textPesquisa.grabFocus();
			// Resetting to -1 means the next yes/no condition needs a fresh choice.
			comboTextoFiltro.setSelectedIndex(-1);
		}//if_
	}//actionPerformed

	private boolean textoPreenchido() {
            // Treats the two blank mask patterns as empty, in addition to empty text.
            return (!Funcoes.textoVazio(textPesquisa.getText()) && !textPesquisa.getText().equals("  /  /    ") && !textPesquisa.getText().equals("  /  ")) ;
	}//textoPreenchido

	public void adicionaCampo(CampoPesquisa campo) {
		comboCampo.addItem(campo);
	}//adicionaCampo

	private boolean campoAdicionado(CampoPesquisa campo) {
		for(int i=0; i < modelo.getSize(); i++) {
			// Compares by getNomeCampo, ignoring case, not by object identity.
			if(modelo.getElementAt(i) instanceof SelecaoPesquisaAvancada && ((SelecaoPesquisaAvancada)modelo.getElementAt(i)).campo.getNomeCampo().equalsIgnoreCase(campo.getNomeCampo())) return true;
		}//for
		return false;
	}//campoAdicionado

	private void montaPanelTopo() {
		GridBagConstraints c = new GridBagConstraints();
		// Lays out one row: label, field combo, the word "que", operator combo, input, and the
		// Adicionar button.
		c.gridx=0; c.gridy=0;c.insets = new Insets(1, 1, 1, 1);
		panelTopo.add(ComponenteFactory.novoJLabel("Filtro:", 't', null, comboCampo));
		c.gridx++;
		c.insets = new Insets(2, 2, 2, 1);
		comboCampo.setPreferredSize(new Dimension(80, 20));
		c.fill = GridBagConstraints.HORIZONTAL;
		// Only the field combo and the input cell stretch, with weights 0.5 and 1, so the input
		// gets most of the extra width.
		c.weightx = 0.5d;
		panelTopo.add(comboCampo, c);
		c.gridx++;
		c.weightx = 0d;
		panelTopo.add(new JLabel("que"), c);
		c.gridx++;
		comboFiltro.setPreferredSize(new Dimension(120, 20));
		panelTopo.add(comboFiltro, c);
		c.gridx++;
		c.weightx = 1d;
		comboTextoFiltro.setVisible(false);
		textPesquisa.setMinimumSize(new Dimension(20, 20));
		textPesquisa.setPreferredSize(new Dimension(20, 20));
		// PERSIST keeps partly typed masked text on focus loss, so getText still sees it when
		// Adicionar is pressed.
		textPesquisa.setFocusLostBehavior(JFormattedTextField.PERSIST);
		comboTextoFiltro.setPreferredSize(new Dimension(20, 20));
		panelTopo.add(textPesquisa, c);
		panelTopo.add(comboTextoFiltro, c);
		c.gridx++;
		c.weightx=0;
		buttonAdicionar.setPreferredSize(new Dimension(90, 20));
		panelTopo.add(buttonAdicionar, c);
	}//montaPanelTopo

}//class
