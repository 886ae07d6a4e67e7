/*
 * A modal dialog showing a ticket's identifier, its queue description and its withdrawal time,
 * each as a small HTML label. An optional Repetir Senha button asks PainelSenhas for another
 * attendance and rewrites the last line with the call time. Both constructors set the flag and the
 * ticket before montarTela, because it reads both of them and needs senha to be non-null.
 */
package evtevex.integracao.painelsenhas;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.integracao.painelsenhas.dto.SenhaGeradaDTO;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Mostra informações sobre a senha solicitada. Também tem a
 * possibilidade de repetir a solicitação de uma nova senha.
 */
public class InformacaoSenha extends AbstractDialogoOKCancelar
{

	private JButton repetirSenha = new JButton("Repetir Senha");
	private JLabel linhaChamada;
	/**
	 * Replaced by the result of repetirSenha, which may be null.
	 */
	private transient SenhaGeradaDTO senha;

	/**
	 * Read only inside montarTela, during construction.
	 */
	private boolean ocultarBotaoRepetirSenha = false;

	public static InformacaoSenha novaInstancia(Object pai, SenhaGeradaDTO senha)
	{
		return novaInstancia(pai, senha, false);
	}

	public static InformacaoSenha novaInstancia(Object pai, SenhaGeradaDTO senha, boolean ocultarBotaoRepetirSenha)
	{
		if (pai instanceof Frame)
		{
			return new InformacaoSenha((Frame) pai, senha, ocultarBotaoRepetirSenha);
		}else if (pai instanceof Dialog)
		{
			return new InformacaoSenha((Dialog) pai, senha, ocultarBotaoRepetirSenha);
		}
		return null;
	}

	public InformacaoSenha(Dialog pai, SenhaGeradaDTO senha, boolean ocultarBotaoRepetirSenha)
	{
		super(pai, "Senha solicitada");
		this.ocultarBotaoRepetirSenha = ocultarBotaoRepetirSenha;
		this.senha = senha;
		montarTela(pai);
	}

	public InformacaoSenha(Frame pai, SenhaGeradaDTO senha, boolean ocultarBotaoRepetirSenha)
	{
		super(pai, "Senha solicitada");
		this.ocultarBotaoRepetirSenha = ocultarBotaoRepetirSenha;
		this.senha = senha;
		montarTela(pai);
	}

	/**
	 * The screen is already built at this point, so changing the flag here does not add or remove
	 * the button.
	 */
	public void setOcultarBotaoRepetirSenha(boolean ocultarBotaoRepetirSenha)
	{
		this.ocultarBotaoRepetirSenha = ocultarBotaoRepetirSenha;
	}

	private String escreverHTML(String titulo, String valor)
	{
		// Example: escreverHTML("SENHA", "A012") gives "<html><font size='2'>SENHA:</font>
		// <b>A012</b></html>".
		return "<html><font size='2'>" + titulo + ":</font> <b>" + valor + "</b></html>";
	}

	private void montarTela(Component pai)
	{

		JLabel linhaSenha = new JLabel(escreverHTML("SENHA", senha.getIdentificador()));
		JLabel linhaFila = new JLabel(escreverHTML("FILA", senha.getDescricaoFila()));
		// Kept as a field because atualizaDados later rewrites this same label.
		linhaChamada = new JLabel(escreverHTML("RETIRADA", Funcoes.formataData("dd/MM/yyyy HH:mm:ss",
				senha.getDataHora())));
		JPanel p = getPanelCentral();
		// The row count matches the labels added below: a header, the ticket, an optional queue
		// line and the time. An empty description therefore gives 3 rows.
		int totalLinhas = !Funcoes.textoVazio(senha.getDescricaoFila()) ? 4 : 3;
		GridLayout grid = new GridLayout(totalLinhas, 1);
		grid.setVgap(0);
		p.setLayout(grid);
		p.add(new JLabel("Informações da senha solicitada"));
		p.add(linhaSenha);
		if (!Funcoes.textoVazio(senha.getDescricaoFila()))
		{
			p.add(linhaFila);
		}
		p.add(linhaChamada);
		setResizable(false);
		setModal(true);
		setSize(new Dimension(300, 130));
		setLocationRelativeTo(pai);
		getBotaoCancelar().setVisible(false);
		if (!ocultarBotaoRepetirSenha)
		{
			// The button appears only when the flag was false at construction time.
			getPanelBotoesDireita().add(repetirSenha);
		}
		setUsuarioPodeCancelar(false);

		repetirSenha.addActionListener(action -> repetirSenha());

	}
	
	/**
	 * Does nothing when PainelSenhas reports no configuration.
	 */
	private void repetirSenha()
	{
		PainelSenhas painelSenhas = new PainelSenhas();
		if (painelSenhas.contemConfiguracao())
		{
			senha = painelSenhas.solicitarAtendimento(true);
			// On a null result the field already holds null; the warning is shown and the labels
			// keep their previous text.
			if (senha == null)
			{
				Funcoes.mensagem(Laboratorio.getInstancia(), "Não há senhas na fila de atendimento.", Funcoes.MENSAGEM_AVISO);
			}
			else
			{
				atualizaDados();
			}
		}		
	}

	private void atualizaDados()
	{

		// Replaces the RETIRADA line with CHAMADA. The call time is concatenated as returned,
		// without formataData and without the HTML wrapper.
		linhaChamada.setText("CHAMADA: " + senha.getDataHoraChamada());

	}



}
