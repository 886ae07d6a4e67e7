/*
 * Edits a ProtocoloCampoImportacao property of the page being configured and shows its field text
 * in a label. The button opens a selection dialog built from the page's protocol and its loaded
 * import fields, which are either the versioned CamposImportacao set or the desm list. Once the
 * user confirms, the chosen field may get a version prefix depending on the protocol. It is then
 * wrapped in a new ProtocoloCampoImportacao and listeners are notified. setValor and getValor
 * exchange that object, while getValorUsuario gives its text.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.DialogoCamposImportacaoSelecionavel;
import evtevex.laboratorio.util.parsers.FabricaDialogoCamposImportacao;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;
import evtevex.util.Funcoes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

public class EditorCampoImportacao extends Editor
{
	private JLabel label = new JLabel();
	private JButton button = new JButton("...");
	
	/**
	 * Current value; null until setValor receives a ProtocoloCampoImportacao or the user confirms
	 * a choice.
	 */
	private ProtocoloCampoImportacao campo;
	
	public EditorCampoImportacao()
	{
		add(label, BorderLayout.CENTER);
		add(button, BorderLayout.EAST);
		
		button.setPreferredSize(new Dimension(20, 20));
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(pagina != null)
				{
					if(pagina.getProtocolo() == null)
					{
						// A page without a protocol is treated as a state this editor must never
						// be reached in, so it fails hard instead of opening a dialog.
						throw new InternalError("A propriedade \"campo importação\" não pode estar acessível se a página não tiver protocolo especificado");
					}
					else if(pagina.getCamposImportacao() == null && (pagina.getCamposImportacaoDesm() == null || pagina.getCamposImportacaoDesm().isEmpty()))
					{
						// Reached when neither the versioned field set nor a non-empty desm list
						// is loaded, so there is nothing to choose from.
						Funcoes.mensagem(getTopLevelAncestor(), "Os campos de importação não foram carregados", Funcoes.MENSAGEM_ERRO);
					}
					else
					{
						DialogoCamposImportacaoSelecionavel dcis = FabricaDialogoCamposImportacao.novoDialogoCamposImportacao(getTopLevelAncestor(), pagina.getProtocolo(), (pagina.getCamposImportacao() != null ? pagina.getCamposImportacao().getCamposImportacao() : null), pagina.getCamposImportacaoDesm());
						if(dcis != null)
						{
							// Preselects the current field, or the empty string when there is
							// none.
							dcis.setCampoSelecionado(campo == null ? "" : campo.campoImportacao);
							dcis.setVisible(true);
							if(dcis.getOK())
							{
								String campoImportacao = dcis.getCampoSelecionado();
								// prefixa o campo com a versão dos campos de importação: "~versao|campo"
								if((pagina.getProtocolo() == Protocolo.HPardini || pagina.getProtocolo() == Protocolo.Shift) && !Funcoes.textoVazio(campoImportacao) && pagina.getCamposImportacao() != null)
								{
									campoImportacao = "~" + pagina.getCamposImportacao().toString() + "|" + dcis.getCampoSelecionado();
								}
								// For these two protocols the version may come from the desm tab
								// selected in the dialog instead of from the page. The protocol
								// checks here and above exclude each other, so at most one prefix
								// is applied.
								if((pagina.getProtocolo() == Protocolo.INDLab || pagina.getProtocolo() == Protocolo.MercolabWS) && !Funcoes.textoVazio(campoImportacao) && pagina.getCamposImportacao() != null)
								{
									String versao = "";
									if(dcis.getListaExamesDesmLabExterno() != null && !dcis.getListaExamesDesmLabExterno().isEmpty())
									{
										// Looks up the field set of the tab keyed by the desm item
										// chosen in the combo. Its version wins when not empty;
										// otherwise the page's version is used, so with page
										// version "3", an empty tab version and field "GLI" the
										// result is "~3|GLI".
										CamposImportacao campoIndLab = dcis.getMapTabs().get(dcis.getComboDesm().getSelectedItem());
										versao = campoIndLab.getVersao();
									}
									
									versao = Funcoes.textoVazio(versao) ? pagina.getCamposImportacao().toString() : versao;
									campoImportacao = "~" + versao + "|" + campoImportacao;
								}
								// The two-argument form is used when the page has no versioned
								// set, or when the text is non-empty and is prefixed, replaces no
								// earlier value, or matches the earlier text ignoring case. Every
								// other case, including an empty selection, adds the page's
								// version string and true.
								if(pagina.getCamposImportacao() == null || (!Funcoes.textoVazio(campoImportacao) && (campoImportacao.contains("~") || campo == null || campoImportacao.equalsIgnoreCase(campo.campoImportacao))))
								{
									campo = new ProtocoloCampoImportacao(pagina.getProtocolo(), campoImportacao);
								}
								else
								{
									campo = new ProtocoloCampoImportacao(pagina.getProtocolo(), campoImportacao, pagina.getCamposImportacao().toString(), true);
								}
								label.setText(campoImportacao);
								fireChangeListener();
							}
						}
					}
				}
			}
		});
	}

	@Override
	public Object getValor()
	{
		return campo;
	}

	@Override
	public Object getValorUsuario()
	{
		// Shows "[]" when no field has been chosen.
		return (campo != null? campo.campoImportacao : "[]");
	}

	@Override
	public void setValor(Object valor)
	{
		// Other values, including null, are ignored and the previous field stays.
		if(valor instanceof ProtocoloCampoImportacao)
		{
			campo = (ProtocoloCampoImportacao)valor;
			label.setText(campo.campoImportacao);
		}
	}
}
