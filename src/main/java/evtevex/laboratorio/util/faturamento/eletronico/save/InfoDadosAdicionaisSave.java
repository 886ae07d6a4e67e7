/*
 * Shows a small dialog where the user picks a service type and types an attendance code and a
 * cost-center code, then packs them into a DadosAdicionaisSave when OK passes validation. Callers
 * get the dialog through novaInstancia, may pre-fill it with setDadosAdicionais, and after it
 * closes read getDadosAdicionais. The inherited ok flag is set only on a successful OK. The combo
 * entries are the descriptions from TipoAtendimentoSave, so the chosen text is turned back into
 * the enum by setDescricao.
 */
package evtevex.laboratorio.util.faturamento.eletronico.save;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class InfoDadosAdicionaisSave extends AbstractDialogoOKCancelar {

	private static final String titulo = "Dados adicionais Save";
	private JLabel labelTipoAtendimento = new JLabel("Tipo Atendimento:");
	/**
	 * Index 0 holds a placeholder that validaCampos rejects, so any accepted selection is one of
	 * the four enum descriptions that setDescricao maps back.
	 */
	private JComboBox comboTipoAtendimento = ComponenteFactory.novoJComboBox(
			new Object[] { "Selecione", TipoAtendimentoSave.INTERNACAO.getDescricao(),
			               TipoAtendimentoSave.AMBULATORIAL.getDescricao(), TipoAtendimentoSave.URGENCIA.getDescricao(),
			               TipoAtendimentoSave.EXTERNOS.getDescricao() }
	);
	private JLabel labelCodigoAtendimento = new JLabel("Cód. Atendimento:");
	private TTextField textAtendimento = new TTextField(10, TTextField.INTEIRO);
	private JLabel labelCentroCusto = new JLabel("Centro de custo:");
	private TTextField textCentroCusto = new TTextField(3, TTextField.INTEIRO);
	/**
	 * Stays null until OK succeeds or setDadosAdicionais is called; Cancel leaves whatever value
	 * was there before.
	 */
	private DadosAdicionaisSave dadosAdicionais;

	/**
	 * Picks the constructor by the parent's type: any owner that isn't a Frame is cast to Dialog,
	 * so another kind of owner throws ClassCastException.
	 */
	public static InfoDadosAdicionaisSave novaInstancia(Object pai) {

		if ( pai instanceof Frame )
			return new InfoDadosAdicionaisSave((Frame) pai, titulo);
		else
			return new InfoDadosAdicionaisSave((Dialog) pai, titulo);

	}

	public InfoDadosAdicionaisSave(Frame pai, String titulo) {

		super(pai, titulo);

		this.montaTela();

	}

	public InfoDadosAdicionaisSave(Dialog pai, String titulo) {

		super(pai, titulo);

		this.montaTela();

	}

	/**
	 * Lays out a two-column grid with labels in column 0 and inputs in column 1, one row per
	 * field; each row starts by resetting gridx to 0 and bumping gridy.
	 */
	private void montaTela() {

		// tela
		this.setSize(new Dimension(270, 130));
		this.setResizable(false);
		// Runs after setSize, so it works with the 270x130 size.
		ScreenUtil.centralizar(this);
		this.setIconImage(ImagemUtils.carregaImagemEvtevex("icone16x16.png").getImage());

		getPanelCentral().setLayout(new GridBagLayout());
		comboTipoAtendimento.setPreferredSize(new Dimension(150, 20));
		comboTipoAtendimento.setSelectedIndex(0);

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets = new Insets(1, 0, 1, 0);
		getPanelCentral().add(labelTipoAtendimento, c);
		c.gridx++;
		getPanelCentral().add(comboTipoAtendimento, c);

		c.gridx = 0;
		c.gridy++;
		getPanelCentral().add(labelCodigoAtendimento, c);
		c.gridx++;
		getPanelCentral().add(textAtendimento, c);

		c.gridx = 0;
		c.gridy++;
		getPanelCentral().add(labelCentroCusto, c);
		c.gridx++;
		getPanelCentral().add(textCentroCusto, c);

	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// OK builds a fresh DadosAdicionaisSave rather than editing the one given to
		// setDadosAdicionais, and it closes only when validation passes; otherwise the dialog
		// stays open with focus on the failing field.
		if ( e.getSource() == buttonOK ) {

			if ( validaCampos() ) {

				dadosAdicionais = new DadosAdicionaisSave();
				dadosAdicionais.setCentroCusto(textCentroCusto.getText());
				dadosAdicionais.setCodigoAtendimento(textAtendimento.getText());
				// Index 0 has already been rejected, so the text is one of the four descriptions
				// setDescricao recognizes.
				dadosAdicionais.setTipoAtendimento(TipoAtendimentoSave.setDescricao(comboTipoAtendimento.getSelectedItem().toString()));
				// Tells the caller that the data was confirmed; the Cancel branch does not touch
				// this flag.
				ok = true;
				dispose();

			}

		} else if ( e.getSource() == buttonCancelar ) {

			dispose();

		}

	}

	/**
	 * Checks the fields top to bottom and stops at the first failure, showing one error and
	 * focusing that field. Returns true only when a type is chosen and both text fields are
	 * non-empty.
	 */
	private boolean validaCampos() {

		if ( comboTipoAtendimento.getSelectedIndex() == 0 ) {
			Funcoes.mensagem(this, "O tipo de atendimento da solicitação deve ser informado.", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(comboTipoAtendimento);
			return false;
		}
		if ( Funcoes.textoVazio(textAtendimento) ) {
			Funcoes.mensagem(this, "O código de atendimento da solicitação deve ser informado.", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textAtendimento);
			return false;
		}
		if ( Funcoes.textoVazio(textCentroCusto) ) {
			Funcoes.mensagem(this, "O código do centro de custo da solicitação deve ser informado.", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(textCentroCusto);
			return false;
		}

		return true;

	}

	public DadosAdicionaisSave getDadosAdicionais() {

		return dadosAdicionais;

	}

	public void setDadosAdicionais(DadosAdicionaisSave dadosAdicionais) {

		this.dadosAdicionais = dadosAdicionais;

		// A null argument only stores null and leaves the fields as they are.
		if ( dadosAdicionais != null ) {

			textAtendimento.setText(dadosAdicionais.getCodigoAtendimento());
			// Needs a non-null tipo; its description selects the matching combo entry.
			comboTipoAtendimento.setSelectedItem(dadosAdicionais.getTipoAtendimento().getDescricao());
			textCentroCusto.setText(dadosAdicionais.getCentroCusto());

		}

	}

}
