/*
 * Shows where a selected tube sits: its branch, fridge, shelf, rack and sector codes and
 * descriptions, with a view of the rack's tubes underneath. The constructor builds the fixed
 * layout once through desenha. Each setTubo call first clears the panel with limpar and then fills
 * the labels from the tube's rack, shelf and fridge chain. It then builds a list container or a
 * grid container, depending on the rack, and loads it with the tubes that share that location.
 * Finally it asks the container to select the chosen tube.
 */
package evtevex.laboratorio.triagem.soroteca;

import evtevex.laboratorio.triagem.soroteca.util.Tubo;
import evtevex.laboratorio.triagem.soroteca.util.TuboContainer;
import evtevex.laboratorio.triagem.soroteca.util.TuboContainerJList;
import evtevex.laboratorio.triagem.soroteca.util.TuboContainerJTabuleiro;
import evtevex.model.bean.cadastro.triagem.EstanteBean;
import evtevex.model.vo.cadastro.triagem.GeladeiraVO;
import evtevex.util.ScreenUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Painel para exibir um resumo da localização física de uma amostra
 * selecionada em uma soroteca.
 */
@SuppressWarnings(value = "serial")
class SorotecaBasica extends JPanel { 
	
// <editor-fold defaultstate="collapsed" desc=" Atributos ">
	
	private final JLabel labelFilial =
			new JLabel("Filial:");
	private final JLabel labelCodigoFilial =
			new JLabel();
	private final JLabel labelGeladeira =
			new JLabel("Geladeira:");
	private final JLabel labelCodigoGeladeira =
			new JLabel();
	private final JLabel labelDescricaoGeladeira =
			new JLabel();
	private final JLabel labelPrateleira =
			new JLabel("Prateleira:");
	private final JLabel labelCodigoPrateleira =
			new JLabel();
	private final JLabel labelEstante =
			new JLabel("Estante:");
	private final JLabel labelCodigoEstante =
			new JLabel();
	private final JLabel labelDescricaoEstante =
			new JLabel();
	private final JLabel labelSetor =
			new JLabel("Setor:");
	private final JLabel labelCodigoSetor =
			new JLabel();
	private final JLabel labelDescricaoSetor =
			new JLabel();
	/**
	 * Wraps panelEstante, so a grid larger than the visible area can be scrolled.
	 */
	private JScrollPane scrollEstante = null;
	private JPanel panelEstante = null;
	/**
	 * Replaced on every setTubo call that has data; the resize listener reads this field, so it
	 * always acts on the latest container.
	 */
	TuboContainer tuboContainer = null;
	
// </editor-fold>
	
// <editor-fold defaultstate="collapsed" desc=" Construtores ">
	
	/**
	 * Cria uma nova instância de SorotecaBasica.
	 */
	public SorotecaBasica() { 
		// desenha creates panelEstante, which limpar and setTubo use without creating it.
		desenha();
	} 
	
// </editor-fold>
	
// <editor-fold defaultstate="collapsed" desc=" Código de Métodos / Funções ">
	
	/**
	 * Metodo utilizado para limpar o Panel
	 */
	public void limpar() {
		// Only value labels are cleared; the caption labels such as "Filial:" keep their text.
		labelCodigoGeladeira.setText("");
		labelDescricaoGeladeira.setText("");
		labelCodigoPrateleira.setText("");
		labelCodigoEstante.setText("");
		labelDescricaoEstante.setText("");
		labelCodigoFilial.setText("");
		labelCodigoSetor.setText("");
		labelDescricaoSetor.setText("");
		// Drops the previous container's UI; repaint is needed because removing children does not
		// redraw the freed area.
		panelEstante.removeAll();
		panelEstante.repaint();
	} 
	
	/**
	 * Desenha a interface gráfica do painel.
	 */
	private void desenha() { 
		// Builds four rows: branch with fridge, shelf with rack, then sector, and finally the
		// scroll area. Each code label spans columns 1–2, the second caption sits at column 3 with
		// a 20-pixel left gap, its code is at column 4, and the stretching description is at
		// column 5.
		setLayout(new GridBagLayout());
		ScreenUtil.setBorda(new JLabel[]{
				labelCodigoFilial,
				labelCodigoGeladeira, labelDescricaoGeladeira,
				labelCodigoPrateleira,
				labelCodigoEstante, labelDescricaoEstante,
				labelCodigoSetor, labelDescricaoSetor },
				new TitledBorder(""));
		// d is reassigned as the sizes change: 75x20 for fridge and rack codes, 70x20 for the
		// shelf, branch and sector codes, and 20x20 for the descriptions.
		Dimension d;
		labelCodigoGeladeira.setMinimumSize(d
				= new Dimension(75, 20));
		labelCodigoGeladeira.setPreferredSize(d);
		labelCodigoGeladeira.setHorizontalAlignment(SwingConstants.RIGHT);
		labelCodigoEstante.setMinimumSize(d
				= new Dimension(75, 20));
		labelCodigoEstante.setPreferredSize(d);
		labelCodigoEstante.setHorizontalAlignment(SwingConstants.RIGHT);
		labelCodigoPrateleira.setMinimumSize(d
				= new Dimension(70, 20));
		labelCodigoPrateleira.setPreferredSize(d);
		labelCodigoFilial.setMaximumSize(d);
		labelCodigoFilial.setPreferredSize(d);
		labelCodigoSetor.setMinimumSize(d);
		labelCodigoSetor.setPreferredSize(d);
		labelCodigoSetor.setHorizontalAlignment(SwingConstants.RIGHT);
		// The small 20-pixel minimum lets descriptions shrink, while horizontal fill with weight 1
		// hands them any extra width.
		labelDescricaoGeladeira.setMinimumSize(d
				= new Dimension(20, 20));
		labelDescricaoGeladeira.setPreferredSize(d);
		labelDescricaoEstante.setMinimumSize(d);
		labelDescricaoEstante.setPreferredSize(d);
		labelDescricaoSetor.setMinimumSize(d);
		labelDescricaoSetor.setPreferredSize(d);
		panelEstante = new JPanel(new BorderLayout());
		scrollEstante = new JScrollPane(panelEstante);
		scrollEstante.setBorder(BorderFactory.createTitledBorder(""));
		// c is mutated between adds; GridBagLayout copies the constraints on each add, so later
		// changes don't affect components already placed.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 0;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.insets = new Insets(1, 1, 1, 0);
		add(labelFilial, c);
		c.gridwidth = 2;
		c.gridx++;
		add(labelCodigoFilial, c);
		c.gridwidth = 1;
		// Skips two columns because the code label spans columns 1 and 2, so the next caption
		// lands at column 3.
		c.gridx += 2;
		c.insets = new Insets(1, 20, 1, 0);
		add(labelGeladeira, c);
		c.gridx++;
		c.insets = new Insets(1, 1, 1, 0);
		add(labelCodigoGeladeira, c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.insets = new Insets(1, 0, 1, 1);
		c.gridx++;
		add(labelDescricaoGeladeira, c);
		c.gridy++;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.insets = new Insets(1, 1, 1, 0);
		add(labelPrateleira, c);
		c.gridwidth = 2;
		c.gridx++;
		add(labelCodigoPrateleira, c);
		c.gridwidth = 1;
		c.gridx += 2;
		c.insets = new Insets(1, 20, 1, 0);
		add(labelEstante, c);
		c.gridx++;
		c.insets = new Insets(1, 1, 1, 0);
		add(labelCodigoEstante, c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.insets = new Insets(1, 0, 1, 1);
		c.gridx++;
		add(labelDescricaoEstante, c);
		c.gridy++;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.insets = new Insets(1, 1, 1, 0);
		add(labelSetor, c);
		c.gridwidth = 2;
		c.gridx++;
		add(labelCodigoSetor, c);
		// The sector description starts at column 3 and spans three columns, covering the space
		// used by the caption, code and description in the rows above.
		c.gridx += 2;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(labelDescricaoSetor, c);
		c.gridy++;
		c.gridx = 0;
		// Only this row gets vertical weight, so all extra height goes to the tube view; the width
		// of 10 spans every column used above.
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 10;
		add(scrollEstante, c);
	} 
	
	/**
	 * Modifica o tubo/estante a ser destacado no painel.
	 * @param tuboSelecionado Tubo a ser exibido.
	 * @param listaTubos tubos no próprio estante. 
	 */
	public void setTubo(Tubo tuboSelecionado, List<Tubo> listaTubos) {
		// Clearing first means a null tube or an empty list leaves the panel blank.
		limpar();
		if (tuboSelecionado != null && listaTubos != null && listaTubos.size() > 0) {
			GeladeiraVO geladeira = tuboSelecionado.getEstante().getPrateleira().getGeladeira();
			labelCodigoGeladeira.setText(geladeira.getCodigo().toString());
			labelDescricaoGeladeira.setText(geladeira.getDescricao());
			// Kept as a string because matching tubes are compared by shelf code ignoring case.
			String prateleira = tuboSelecionado.getEstante().getPrateleira().getCodigo();
			labelCodigoPrateleira.setText(prateleira);
			EstanteBean estante = tuboSelecionado.getEstante();
			labelCodigoEstante.setText(estante.getCodigo().toString());
			labelDescricaoEstante.setText(estante.getIdentificador());
			labelCodigoFilial.setText(String.valueOf(tuboSelecionado.getFilial().getCodigo()));
			labelCodigoSetor.setText(tuboSelecionado.getSetor().getCodigo().toString());
			labelDescricaoSetor.setText(tuboSelecionado.getSetor().getDescricao());
			// Packaged racks show tubes as a list; other racks get a grid sized rows by columns,
			// with its summary bar hidden.
			if (estante.isPacote()) {
				tuboContainer = new TuboContainerJList(false, true);
			} else {
				tuboContainer = new TuboContainerJTabuleiro(estante.getLinhas(), estante.getColunas(),
						panelEstante, false, true);
				((TuboContainerJTabuleiro) tuboContainer).setBarraDetalhesVisivel(false);
			}
			if (panelEstante != null) {
				panelEstante.add(tuboContainer.getUI());
				// On resize, only a grid container recomputes tube diameters to fit the panel.
				panelEstante.addComponentListener(new ComponentListener() {

					@Override
					public void componentResized(ComponentEvent e) {
						if (tuboContainer instanceof TuboContainerJTabuleiro) {
							((TuboContainerJTabuleiro) tuboContainer).
								atualizaDiametroTubos(panelEstante);
						}
					}

					@Override
					@Deprecated
					public void componentMoved(ComponentEvent e) {
					}

					@Override
					@Deprecated
					public void componentShown(ComponentEvent e) {
					}

					@Override
					@Deprecated
					public void componentHidden(ComponentEvent e) {
					}
				});
			}
			// Keeps non-null tubes whose rack code, shelf code and fridge code all match the
			// selected tube's. For example, a tube in rack 5, shelf "a", fridge 2 matches a
			// selection in rack 5, shelf "A", fridge 2. The intValue calls compare the boxed codes
			// by value.
			for (int i = 0; i < listaTubos.size(); i++) {
				Tubo tuboAux = listaTubos.get(i);
				if (tuboAux != null && tuboAux.getEstante().getCodigo().intValue() ==
						estante.getCodigo().intValue() && tuboAux.getEstante().getPrateleira().
						getCodigo().equalsIgnoreCase(prateleira) && tuboAux.getEstante().
						getPrateleira().getGeladeira().getCodigo().intValue() == geladeira.getCodigo().intValue()) {
					tuboContainer.addTubo(tuboAux, false);
				}
			}
			// Runs only after the loop has filled the container, so the selection is made among
			// the tubes just added.
			tuboContainer.selecionarTuboEtiquetaRepetida(tuboSelecionado);
		}
	} 
	
// </editor-fold>
	
}
