package evtevex.laboratorio.interfaceamento.exames;

import evtevex.comum.Conexao;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.configurador.InterfaceRelacionamento;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.CodString;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Este formulário é um implementação da interface InterfaceRelacionamento e serve para que o usuário possa escolher como o resultado será relacionado.
 */
public class RelacionamentoCampos extends JDialog implements InterfaceRelacionamento, DisposeListener, ActionListener {

	RRadioButton variant2_time_A0 = new RRadioButton("A0", "variant2_time_A0");
	RRadioButton variant2_time_A1a = new RRadioButton("A1a", "variant2_time_A1a");
	RRadioButton variant2_time_A1b = new RRadioButton("A1b", "variant2_time_A1b");
	RRadioButton variant2_time_A1c = new RRadioButton("A1c", "variant2_time_A1c");
	RRadioButton variant2_time_A1cIFCC = new RRadioButton("A1c IFCC", "variant2_time_A1cIFCC");
	RRadioButton variant2_time_A1cJDS = new RRadioButton("A1c JDS", "variant2_time_A1cJDS");
	RRadioButton variant2_time_A1cMono_S = new RRadioButton("A1c Mono-S", "variant2_time_A1cMono_S");
	RRadioButton variant2_time_A2 = new RRadioButton("A2", "variant2_time_A2");
	RRadioButton variant2_time_Ao = new RRadioButton("Ao", "variant2_time_Ao");
	RRadioButton variant2_time_C = new RRadioButton("C", "variant2_time_C");
	RRadioButton variant2_time_D = new RRadioButton("D", "variant2_time_D");
	RRadioButton variant2_time_E_D = new RRadioButton("E, D", "variant2_time_E_D");
	RRadioButton variant2_time_F = new RRadioButton("F", "variant2_time_F");
	RRadioButton variant2_time_S = new RRadioButton("S", "variant2_time_S");
	RRadioButton variant2_time_CHb = new RRadioButton("CHb", "variant2_time_CHb");
	RRadioButton variant2_time_LA1c = new RRadioButton("LA1c", "variant2_time_LA1c");
	RRadioButton variant2_time_LA1c_CHb = new RRadioButton("LA1c/CHb", "variant2_time_LA1c_CHb");
	RRadioButton variant2_time_P1 = new RRadioButton("P1", "variant2_time_P1");
	RRadioButton variant2_time_P2 = new RRadioButton("P2", "variant2_time_P2");
	RRadioButton variant2_time_P3 = new RRadioButton("P3", "variant2_time_P3");
	RRadioButton variant2_time_P4 = new RRadioButton("P4", "variant2_time_P4");
	RRadioButton variant2_time_UnknownN = new RRadioButton("UnknownN", "variant2_time_UnknownN");
	RRadioButton variant2_time_C_Window = new RRadioButton("C-Window", "variant2_time_C_Window");
	RRadioButton variant2_time_D_Window = new RRadioButton("D-Window", "variant2_time_D_Window");
	RRadioButton variant2_time_E_Window = new RRadioButton("E-Window", "variant2_time_E_Window");
	RRadioButton variant2_time_S_Window = new RRadioButton("S-Window", "variant2_time_S_Window");
	RRadioButton variant2_time_E_D_Window = new RRadioButton("E,D-Window", "variant2_time_E_D_Window");
	RRadioButton variant2_time_Variant_Window = new RRadioButton("Variant Window", "variant2_time_Variant_Window");

	RRadioButton variant2_percentual_A0 = new RRadioButton("A0", "variant2_percentual_A0");
	RRadioButton variant2_percentual_A1a = new RRadioButton("A1a", "variant2_percentual_A1a");
	RRadioButton variant2_percentual_A1b = new RRadioButton("A1b", "variant2_percentual_A1b");
	RRadioButton variant2_percentual_SA1cIFCC = new RRadioButton("A1c or IFCC(*1)", "variant2_percentual_SA1cIFCC");
	RRadioButton variant2_percentual_Ao = new RRadioButton("A0", "variant2_percentual_Ao");
	RRadioButton variant2_percentual_HbA2 = new RRadioButton("A2", "variant2_percentual_A2");
	RRadioButton variant2_percentual_HbC = new RRadioButton("C", "variant2_percentual_C");
	RRadioButton variant2_percentual_HbD = new RRadioButton("D", "variant2_percentual_D");
	RRadioButton variant2_percentual_HbF = new RRadioButton("F", "variant2_percentual_F");
	RRadioButton variant2_percentual_HbS = new RRadioButton("S", "variant2_percentual_S");
	RRadioButton variant2_percentual_CHb = new RRadioButton("CHb", "variant2_percentual_CHb");
	RRadioButton variant2_percentual_LA1c = new RRadioButton("LA1c", "variant2_percentual_LA1c");
	RRadioButton variant2_percentual_total = new RRadioButton("Total A1", "variant2_percentual_total");

	RRadioButton hlc723_percentual_h_fp = new RRadioButton("FP", "hlc723_percentual_h_fp");
	RRadioButton hlc723_percentual_h_v0 = new RRadioButton("H-V0", "hlc723_percentual_h_v0");
	RRadioButton hlc723_percentual_h_v1 = new RRadioButton("H-V1", "hlc723_percentual_h_v1");
	RRadioButton hlc723_percentual_h_v2 = new RRadioButton("H-V2", "hlc723_percentual_h_v2");

	private void montaPanelVariant2Time(GridBagConstraints c, JPanel panel) {
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;

		int posY = 0;
		addPanel(c, panel, variant2_time_A0, posY++);
		addPanel(c, panel, variant2_time_A1a, posY++);
		addPanel(c, panel, variant2_time_A1b, posY++);
		addPanel(c, panel, variant2_time_A1c, posY++);
		addPanel(c, panel, variant2_time_A1cIFCC, posY++);
		addPanel(c, panel, variant2_time_A1cJDS, posY++);
		addPanel(c, panel, variant2_time_A1cMono_S, posY++);
		addPanel(c, panel, variant2_time_A2, posY++);
		addPanel(c, panel, variant2_time_Ao, posY++);
		addPanel(c, panel, variant2_time_C, posY++);
		addPanel(c, panel, variant2_time_D, posY++);
		addPanel(c, panel, variant2_time_E_D, posY++);
		addPanel(c, panel, variant2_time_F, posY++);
		addPanel(c, panel, variant2_time_S, posY++);
		addPanel(c, panel, variant2_time_CHb, posY++);
		addPanel(c, panel, variant2_time_LA1c, posY++);
		addPanel(c, panel, variant2_time_LA1c_CHb, posY++);

		posY = 0;
		c.gridx = 1;
		addPanel(c, panel, variant2_time_P1, posY++);
		addPanel(c, panel, variant2_time_P2, posY++);
		addPanel(c, panel, variant2_time_P3, posY++);
		addPanel(c, panel, variant2_time_P4, posY++);
		addPanel(c, panel, variant2_time_UnknownN, posY++);
		addPanel(c, panel, variant2_time_C_Window, posY++);
		addPanel(c, panel, variant2_time_D_Window, posY++);
		addPanel(c, panel, variant2_time_E_Window, posY++);
		addPanel(c, panel, variant2_time_S_Window, posY++);
		addPanel(c, panel, variant2_time_E_D_Window, posY++);
		addPanel(c, panel, variant2_time_Variant_Window, posY++);

		c.gridx = 0;
		c.gridy = posY++;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;

		panel.add(new JPanel(), c);
	}

	private void montaPanelVariant2Percentual(GridBagConstraints c, JPanel panel) {
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;

		int posY = 0;
		addPanel(c, panel, variant2_percentual_A0, posY++);
		addPanel(c, panel, variant2_percentual_A1a, posY++);
		addPanel(c, panel, variant2_percentual_A1b, posY++);
		addPanel(c, panel, variant2_percentual_SA1cIFCC, posY++);
		addPanel(c, panel, variant2_percentual_Ao, posY++);
		addPanel(c, panel, variant2_percentual_HbA2, posY++);
		addPanel(c, panel, variant2_percentual_HbC, posY++);
		addPanel(c, panel, variant2_percentual_HbD, posY++);
		addPanel(c, panel, variant2_percentual_HbF, posY++);
		addPanel(c, panel, variant2_percentual_HbS, posY++);
		addPanel(c, panel, variant2_percentual_CHb, posY++);
		addPanel(c, panel, variant2_percentual_LA1c, posY++);
		addPanel(c, panel, variant2_percentual_total, posY++);

		// The hlc723 buttons continue in the same column, below the variant2 percentage buttons.
		addPanel(c, panel, hlc723_percentual_h_fp, posY++);
		addPanel(c, panel, hlc723_percentual_h_v0, posY++);
		addPanel(c, panel, hlc723_percentual_h_v1, posY++);
		addPanel(c, panel, hlc723_percentual_h_v2, posY++);

		// The empty panel spans both columns below the last row and takes all extra vertical
		// space, which keeps the buttons at the top.
		c.gridx = 0;
		c.gridy = posY++;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;

		panel.add(new JPanel(), c);
	}

	private void montarPanelPlanilhaResultados() {
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		planilhaResultado.add(planilhaResultado_NA, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_MG, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_AL, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_P, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_S, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_K, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_CA, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_TI, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_FE, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_NI, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_CU, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_ZN, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_SR, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_SN, c);
		// From BA onward the first column takes horizontal weight, so the extra width is shared
		// with the other columns.
		c.weightx = 1;
		c.weighty = 0;
		c.gridy++;
		planilhaResultado.add(planilhaResultado_BA, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_PB, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_BI, c);

		// The second and third columns restart at row 0 and fill their cells in both directions.
		c.gridx = 1;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 0;
		planilhaResultado.add(planilhaResultado_U, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_LI, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_BE, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_B, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_CR, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_MN, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_CO, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_GE, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_AS, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_SE, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_ZR, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_AG, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_CD, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_SB, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_TL, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_HG, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_TE, c);

		c.gridx = 2;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 0;
		planilhaResultado.add(planilhaResultado_W, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_V, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_MO, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_RB, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_FLUORETO, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_SI, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_DUREZA, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_SULFATO, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_CLORETO, c);
		c.gridy++;
		planilhaResultado.add(planilhaResultado_PRAL, c);
	}

	/**
	 * Only gridy is changed. The other settings of the shared constraints carry over from the
	 * caller. GridBagLayout copies the constraints on add, so reusing the object is fine.
	 */
	private void addPanel(GridBagConstraints c, JPanel panel, RRadioButton radioButton, int i) {
		c.gridy = i;
		panel.add(radioButton, c);
	}

	/**
	 * The visibility of topPanel is also the flag that isDesmembramentoHabilitado reads. The
	 * dialog grows by 30 pixels in height while the panel is shown.
	 */
	private void setDesmembramentoHabilitado(boolean state) {
		if (state) {
			topPanel.setVisible(true);
			this.setPreferredSize(new Dimension(900, 570));
			this.setSize(new Dimension(900, 570));
		} else {
			topPanel.setVisible(false);
			this.setPreferredSize(new Dimension(900, 540));
			this.setSize(new Dimension(900, 540));
		}
	}

	private boolean isDesmembramentoHabilitado() {
		return topPanel.isVisible();
	}

	/**
	 * Any failure while loading child exams is reported and leaves the split-exam panel hidden.
	 * Children are added to the box in the order they are returned, and the first one is
	 * preselected.
	 */
	private void carregaExamesDesmembrados() {
		try {
			Conexao.getStatement();
			CodString[] temp = BDUtil.getExamesFilhos(fil_codigo, int_codigo, exa_codigo, mco_codigo);
			if (temp.length > 0) {
				filhos = new ExameMaterial[temp.length];
				int i = 0;
				for (CodString c : temp) {
					filhos[i++] = new ExameMaterial(c.getString(), c.getCodigo());
				}
				setDesmembramentoHabilitado(true);

				for (ExameMaterial f : filhos) {
					box.addItem(f);
				}
				box.setSelectedIndex(0);

			} else {
				setDesmembramentoHabilitado(false);
			}

		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, "Não foi possível identificar/carregar os exames desmembrados.\n" + ex.toString(), ex.getStackTrace());
			setDesmembramentoHabilitado(false);
		}
	}

	@Override
	public void setCampoSelecionado(String nomeCampo) {
		if ((nomeCampo == null) || (nomeCampo.trim().equals(""))) {
			return;
		}

		if (nomeCampo.equalsIgnoreCase((String) alimentos.getSelectedValue())) {
			genarrayt.setFocusable(true);
			alimentos.setSelectedValue(nomeCampo, true);
		}
		if (nomeCampo.equalsIgnoreCase((String) euroLine.getSelectedValue())) {
			euroLineScan.setFocusable(true);
			euroLine.setSelectedValue(nomeCampo.trim(), true);
		}

		// A name in the form field@exam#material (word characters, then digits) also selects that
		// child exam in the combo box, and only the field part is kept for matching the radio
		// buttons. Example: "glicose@GLI#2" selects exam "GLI" with material 2 and matches
		// "glicose". A material code beyond the int range throws NumberFormatException.
		if (nomeCampo.matches("\\w+@\\w+#\\d+")) {
			int arr = nomeCampo.indexOf("@");
			int sus = nomeCampo.indexOf("#");
			String exaKodigo = nomeCampo.substring(arr + 1, sus);
			String mcoKodigo = nomeCampo.substring(sus + 1);
			nomeCampo = nomeCampo.substring(0, arr);
			ExameMaterial exame = new ExameMaterial(exaKodigo, new Integer(mcoKodigo));
			box.setSelectedItem(exame);
		}

		Enumeration<AbstractButton> botoes = grupo.getElements();
		while (botoes.hasMoreElements()) {
			RRadioButton b = (RRadioButton) botoes.nextElement();
			String temp = b.getNomeCampo();
			// This strips a trailing "-order" from farmaco/OrganismClass names and fills the
			// AutoScan text fields. After the first pass the name holds no "-", so later
			// iterations return it unchanged and the fields are filled only once.
			nomeCampo = trataCamposAutoScan(nomeCampo);
			if ((temp != null) && (temp.equals(nomeCampo))) {
				b.setSelected(true);
				return;
			}
		}
	}

	/**
	 * This is the reverse of formataValorOrdemAutoScan. For example, "farmaco-3" returns "farmaco"
	 * and writes "3" into every AutoScan text field. The fields are filled only when the suffix is
	 * non-empty and passes StringUtil.validaNumero. Names with other prefixes, or without "-",
	 * come back unchanged.
	 */
	private String trataCamposAutoScan(String nomeCampo) {
		if ((nomeCampo.startsWith("farmaco") || nomeCampo.startsWith("OrganismClass")) && nomeCampo.contains("-")) {
			String ordem = nomeCampo.substring(nomeCampo.indexOf("-") + 1, nomeCampo.length());
			
			boolean existeValorOrdemDigitado = !Funcoes.textoVazio(ordem) && StringUtil.validaNumero(ordem);
			if(existeValorOrdemDigitado) {
				setarValorTextFieldsAutoScan(ordem);
			}
			return nomeCampo.substring(0, nomeCampo.indexOf("-"));
		}
		return nomeCampo;
	}
	
	/**
	 * Writes the same value into every JTextField on every MicroScan tab, including nested ones.
	 * Nothing is done when the tabbed pane is null or has no tabs.
	 */
	public void setarValorTextFieldsAutoScan(String valor) {
		if(tabbedMicroScan == null || tabbedMicroScan.getTabCount() == 0) return;
		
		for (int i = 0; i < tabbedMicroScan.getTabCount(); i++) {
	        Component component = tabbedMicroScan.getComponentAt(i);
	        if (component instanceof Container) {
	            percorrerContainerEBuscarTextFields((Container) component, valor);
	        }
	    }
	 }
	
	private void percorrerContainerEBuscarTextFields(Container container, String valor) {
		for (Component comp : container.getComponents()) {
			if (comp instanceof JTextField) {
				((JTextField) comp).setText(valor);
			} else if (comp instanceof Container) {
				percorrerContainerEBuscarTextFields((Container) comp, valor);
			}
		}
	}

	/**
	 * Precedence is: removed relationship (null), then the alimentos list, then the euroLine list,
	 * then the selected radio button. Null means nothing is selected.
	 */
	@Override
	public String getCampoSelecionado() {
		if (nenhum) {
			return null;
		}

		if (!alimentos.isSelectionEmpty()) {
			return (String) alimentos.getSelectedValue();
		}
		if (!euroLine.isSelectionEmpty()) {
			return ((String) euroLine.getSelectedValue()).trim();
		}
		
		String valorOrdemAutoScan = pegaValorOrdemAutoScan();
		
		Enumeration<AbstractButton> botoes = grupo.getElements();
		while (botoes.hasMoreElements()) {
			RRadioButton b = (RRadioButton) botoes.nextElement();
			if (b.isSelected()) {
				if (isDesmembramentoHabilitado()) {
					String nome = b.getNomeCampo();
					if (nome == null) {
						return null;
					}
					// Observation fields observacao_00 through observacao_29 are returned bare,
					// without the exam@material suffix, even when split exams are enabled.
					if (nome.matches("observacao_[012][0-9]")) {
						return nome;
					}
					// The box is filled and its first item selected whenever the top panel is
					// shown, so a selected item exists here.
					String filho = ((ExameMaterial) box.getSelectedItem()).getNomeExame();
					String mat = ((ExameMaterial) box.getSelectedItem()).getCodigoMaterial();
					StringBuilder retorno = new StringBuilder(nome);
					retorno.append("@");
					retorno.append(filho);
					retorno.append("#");
					retorno.append(mat);
					
					// Example: field "glicose", child exam "GLI", material 2 and order 3 give
					// "glicose@GLI#2-3". Without an order the result is "glicose@GLI#2".
					if(!Funcoes.textoVazio(valorOrdemAutoScan)) {
						return formataValorOrdemAutoScan(retorno.toString(), valorOrdemAutoScan);
					}
					return retorno.toString();
				}
				
				if(!Funcoes.textoVazio(valorOrdemAutoScan)) {
					return formataValorOrdemAutoScan(b.getNomeCampo(), valorOrdemAutoScan);
				}
				
				return b.getNomeCampo();
			}
		}
		
		return null;
	}
	
	/**
	 * The order is used only when the AutoScan tab is selected and a radio button in its panel is
	 * selected. Otherwise this returns an empty string, and no "-order" suffix is added.
	 */
	private String pegaValorOrdemAutoScan() {
		if (!isAbaMicroScanSelecionada()) {
			return "";
		}

		JPanel selectedPanel = (JPanel) tabbedMicroScan.getSelectedComponent();
		ScanResult result = buscarComponentesNoPainel(selectedPanel);
		return result.botaoSelecionado ? result.valorOrdem : "";
	}

	private static class ScanResult {
		
		boolean botaoSelecionado;
		String valorOrdem;

		ScanResult(boolean botaoSelecionado, String valorOrdem) {
			this.botaoSelecionado = botaoSelecionado;
			this.valorOrdem = valorOrdem;
		}
	}

	private boolean isAbaMicroScanSelecionada() {
		// The tab is identified by its title, compared ignoring case. Renaming the tab disables
		// the AutoScan order handling.
		return tabbedPane.getTitleAt(tabbedPane.getSelectedIndex()).equalsIgnoreCase("MicroScan/AutoScan");
	}
	
	/**
	 * A text field placed directly in a container overwrites any value found so far. A value from
	 * a nested container is used only while none has been found yet. The check for JTextField
	 * comes before the Container check, so text fields are never descended into.
	 */
	private ScanResult buscarComponentesNoPainel(Container container) {
		boolean botaoSelecionado = false;
		String valorOrdem = "";

		for (Component component : container.getComponents()) {
			if (component instanceof RRadioButton && ((RRadioButton) component).isSelected()) {
				botaoSelecionado = true;
			} else if (component instanceof JTextField) {
				valorOrdem = ((JTextField) component).getText();
			} else if (component instanceof Container) {
				ScanResult resultadoInterno = buscarComponentesNoPainel((Container) component);
				botaoSelecionado = botaoSelecionado || resultadoInterno.botaoSelecionado;
				if (valorOrdem.isEmpty()) {
					valorOrdem = resultadoInterno.valorOrdem;
				}
			}
		}
		return new ScanResult(botaoSelecionado, valorOrdem);
	}

	/**
	 * Example: "farmaco" with order "3" gives "farmaco-3". trataCamposAutoScan splits this form
	 * back apart.
	 */
	private String formataValorOrdemAutoScan(String campo, String ordem) {
		return String.format("%s-%s", campo, ordem);
	}

	@Override
	public boolean ok() {
		return fechouOk;
	}

	@Override
	public void mostrar() {
		setVisible(true);
	}

	/**
	 * This sets the dialog as confirmed with no field, so ok() returns true while
	 * getCampoSelecionado returns null.
	 */
	private void removerRelacionamento() {
		nenhum = true;
		fechouOk = true;
		Enumeration<AbstractButton> botoes = grupo.getElements();
		while (botoes.hasMoreElements()) {
			RRadioButton b = (RRadioButton) botoes.nextElement();
			b.setSelected(false);
		}
	}
}
