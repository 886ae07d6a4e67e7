/*
 * Swing panel that shows an integration response in a single "Retorno" tab, with a read-only
 * suggestion box below it. preencherCampos stores the response and the exame, requisicao, convenio
 * and guia values, then calls tratarSugestao. That method matches the whole response text against
 * known messages and writes a hint, inserting the stored values where a message needs them. limpar
 * empties both text areas.
 */
package evtevex.laboratorio.exportacao.consultaIntegracaoHospital;

import evtevex.util.TTextAreaDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;

public class PanelRetorno extends JPanel {
	
	/**
	 * The text of areaRetorno is the key that tratarSugestao switches on.
	 */
	JTextArea areaRetorno = new JTextArea(new TTextAreaDocument(1000000));
	JTextArea fieldSugestao = new JTextArea(new TTextAreaDocument (5000));
	private Component parent;
	/**
	 * Set by preencherCampos and spliced into suggestion messages; limpar does not clear them.
	 */
	private String exame;
	private String requisicao;
	private String convenio;
	private String guia;
	
	public PanelRetorno(Component parent) {
		this.parent = parent;
		montaPanelRetorno();
	}

	private void montaPanelRetorno() {
		setLayout(new BorderLayout());
		// A tabbed pane that holds only the "Retorno" tab.
		JTabbedPane northPanel = new JTabbedPane();
		northPanel.add(instancePanelRetorno(), "Retorno");
		add(northPanel, BorderLayout.CENTER);
		
	}

	private JPanel instancePanelSugestao() {
		
		JPanel panelSugestao = new JPanel(new BorderLayout());
		panelSugestao.add(new JLabel("Sugestão:"), BorderLayout.WEST);
		
		// Read-only with line wrap, so long hints fit the panel width.
		fieldSugestao.setEditable(false);
		fieldSugestao.setLineWrap(true);
		panelSugestao.add(fieldSugestao, BorderLayout.CENTER);
		
		panelSugestao.setBorder(new LineBorder(new Color(218,165,32)));
		return panelSugestao;
	}

	private JPanel instancePanelRetorno() {
		
		JPanel panelRetorno = new JPanel(new BorderLayout());
		panelRetorno.add(new JScrollPane(areaRetorno), BorderLayout.CENTER);
		panelRetorno.add(instancePanelSugestao(), BorderLayout.SOUTH);
		
		return panelRetorno;
	}

	/**
	 * The identifiers must be assigned before tratarSugestao runs, because it reads them to build
	 * its messages.
	 */
	public void preencherCampos(String retorno, String exame, String requisicao, String convenio, String guia) {
		areaRetorno.setText(retorno);
		this.exame = exame;
		this.requisicao = requisicao;
		this.convenio = convenio;
		this.guia = guia;
		tratarSugestao();
	}

	/**
	 * Compares the full response as one exact, case-sensitive string. Any extra text or whitespace
	 * falls through to default, which copies the response itself as the suggestion. An identifier
	 * passed as null appears as "null" in the concatenated messages.
	 */
	private void tratarSugestao() {

		switch (areaRetorno.getText()) {
			
			case "Usuários enviados para o prestador não tem permissão de publicar resultado de exame":
				fieldSugestao.setText("Verifique a configuração de usuário do cadastro de convênio.");
				break;
			case "Tipo de Exame enviado é inválido":
				fieldSugestao.setText("Verifique o código AMB do exame.");
				break;
			case "Número do arquivo/lote já existe para o prestador.":
				fieldSugestao.setText("Verifique se o código do lote está correto na configuração do convênio " +convenio+".");
				break;
				
			case "Informações de beneficiário, guia ou senha da guia inválidos.":
				fieldSugestao.setText("Verifique na requisição "+requisicao+" "
						+ "se o número de guia e o código de autorização estão corretos "
						+ "para o exame "+exame);
				break;
			case "Código do procedimento inválido.":
				fieldSugestao.setText("Verifique se o código AMB do exame "+exame+" está correto.");
				break;
			case "Código de procedimento não pertence a guia do beneficiário.":
				fieldSugestao.setText("Verifique se o código AMB do exame "
						+ exame+" pertence a guia "+guia);
				break;
			case "Procedimento já enviado, para reenvio do resultado é necessário o motivo do reenvio.":
				fieldSugestao.setText("O resultado do exame "+exame+" já consta na Unimed. "
						+ "Reenvie o resultado utilizando o botão Enviar.");
				break;
			case "Procedimento ultrapassou a data limite para reenvio.":
				fieldSugestao.setText("O resultado do exame "+exame+" ultrapassou o prazo de reenvio do resultado.");
				break;
			// Matches only the literal text including %s; a response with the placeholder filled
			// in goes to default.
			case "Campo(s) obrigatórios não enviados: %s":
				fieldSugestao.setText("Informações obrigatórias não foram enviadas.");
				break;
			case "Prestador Inválido ou sem permissão para publicação de resultado de exame.":
				fieldSugestao.setText("Verifique o código de prestador no cadastro do convênio.");
				break;
			case "Prestador inválido.":
				fieldSugestao.setText("Verifique o código de prestador no cadastro do convênio.");
				break;
			case "Prestador que está enviando o resultado não é o prestador executante da guia.":
				fieldSugestao.setText("O código do prestador informado é diferente do "
						+ "código prestador que realizou os exames.");
				break;
			case "O reenvio de resultados excedeu a data limite.":
				fieldSugestao.setText("Data limite para reenvio de resultados expirou.");
				break;
			case "Nenhum arquivo PDF foi enviado.":
				fieldSugestao.setText("O arquivo PDF com os resultados dos exames não foi enviado.");
				break;
			case "Nenhum procedimento foi enviado.":
				fieldSugestao.setText("Nenhum exame foi enviado.");
				break;
			case "Se 'listaValorRef' estiver preenchida, o campo 'obsValorRefListaItensExame' deve ser vazio.":
				fieldSugestao.setText("Verifique no cadastro do exame se o campo observação e o campo de resultado estão configurados."
						+ " Somente um campo pode ser configurado");
				break;
			case "Se 'listaValorRef' estiver preenchida, o campo 'obsVlrRefItemExame' deve ser vazio.":
				fieldSugestao.setText("Verifique no cadastro do exame se o campo observação e o campo de resultado estão configurados."
						+ " Somente um campo pode ser configurado");
				break;
			case "O campo 'idRegistroProcedimento' não pode ser menor do que 1.":
				fieldSugestao.setText("Verifique se o exame possui o resultado.");
				break;
			case "O campo 'motivoReenvio' não pode ser preenchido na primeira vez que o procedimento é enviado.":
				fieldSugestao.setText("Não é possível utilizar a opção de Reenviar para "
						+ "enviar o resultado do exame pela primeira vez.");
				break;
			case "Amostra/execução anterior do exame não enviada.":
				fieldSugestao.setText("Amostra/execução anterior do exame não enviada.");
				break;
			case "O procedimento não está autorizado.":
				fieldSugestao.setText("Procedimento não autorizado. Entre em contato com a Unimed para verificar.");
				break;
			case "Quantidade de execuções excedeu a quantidade autorizada do procedimento.":
				fieldSugestao.setText("Verifique se a quantidade de exames realizados "
						+ "coincide com a quantidade de exames liberados na guia.");
				break;
			case "Erro ao verificar assinatura digital do arquivo.":
				fieldSugestao.setText("Não foi possível realizar a assinatura digital do arquivo."
						+ " Verifique a validade do certificado digital.");
				break;
			case "Este procedimento não deve ser enviado.":
				fieldSugestao.setText("Este procedimento não deve ser enviado. Entre em contato com a Unimed para verificação.");
				break;	
				
			default:
				fieldSugestao.setText(areaRetorno.getText());
		}
	
	}

	/**
	 * Empties only the two text areas; the stored identifiers remain until the next
	 * preencherCampos.
	 */
	protected void limpar() {
		areaRetorno.setText("");
		fieldSugestao.setText("");
	}
	
}
