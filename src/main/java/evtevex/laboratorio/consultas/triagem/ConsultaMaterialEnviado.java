/*
 * A read-only query screen built on the send-material form. The constructor hides the send and
 * cancel buttons and locks every input. The Novo button opens a search, then loads the chosen
 * shipment from the default branch through MaterialEnviadoService and fills the header fields and
 * the table. The print button pops up a menu whose items print labels or a receipt for the loaded
 * shipment. The field codigo ties these steps together: it is -1 until a shipment loads, and
 * printing needs it above zero.
 */
package evtevex.laboratorio.consultas.triagem;

import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.apoio.EnviarMaterial;
import evtevex.laboratorio.util.impressao.ImprimirEtiquetasMaterialEnviado;
import evtevex.laboratorio.util.impressao.ImprimirReciboMaterialEnviado;
import evtevex.model.bean.triagem.MaterialEnviadoBean;
import evtevex.model.bean.triagem.MaterialEnviadoMaterialBean;
import evtevex.service.triagem.MaterialEnviadoService;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

public class ConsultaMaterialEnviado extends EnviarMaterial {

	/**
	 * Code of the loaded shipment, with -1 meaning none; it drives both the print guard and the
	 * print button's state.
	 */
	private int codigo = -1;

	public ConsultaMaterialEnviado() {
		Funcoes.criaBarraDescricao(this, "Material Enviado", "Consulta de materiais enviados para apoio.",
				"consultas/consulta_material.jpg");

		// Esconde o botão de envio de material
		buttonEnviar.setVisible(false);

		// Esconde o botão de cancelamento
		buttonCancelar.setVisible(false);

		// Runs after the buttons are hidden so the form opens locked; because codigo is still -1,
		// printing starts disabled.
		controlaCampos();
	}

	public static long getModuloAcesso() {
		// Parses the fixed digit string as a long; the leading zero is dropped, so the result is
		// 701000300.
		return Long.parseLong("0701000300");
	}

	@Override
	protected void controlaCampos() {
		buttonNovo.setEnabled(true);
		buttonFechar.setEnabled(true);
		buttonCancelar.setEnabled(status != 1);
		// Printing needs status other than 1 and a positive code; after a Novo search status is 2,
		// so only a loaded shipment enables it.
		buttonImprimir.setEnabled(status != 1 && codigo > 0);
		// The entry fields, lookups and table are always disabled, whatever the status.
		textCodigoConvenio.setEnabled(false);
		buttonBuscaConvenio.setEnabled(false);
		textCodigoPaciente.setEnabled(false);
		buttonBuscaPaciente.setEnabled(false);
		textCodigoMaterial.setEnabled(false);
		buttonBuscaMaterial.setEnabled(false);
		textCodigoCelulaOrigem.setEnabled(false);
		buttonBuscaCelulaOrigem.setEnabled(false);
		textQuantidadeMaterial.setEnabled(false);
		buttonOKMaterial.setEnabled(false);
		tabela.setEnabled(false);
	}

	@Override
	public void limparCampos() {
		super.limparCampos();

		// Resets the code so an earlier shipment cannot be printed after the form is cleared.
		codigo = -1;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonNovo) {

			limparCampos();

			// Status is set before the search, so a cancelled search still leaves status 2;
			// printing stays off because codigo is -1.
			status = 2;

			// Abre a pesquisa de materiais enviados
			Hashtable pesquisa = Pesquisas.materialEnviado(Laboratorio.getInstancia());
			if (pesquisa != null) {
				// This local codigo is the string key from the search result and shadows the
				// field, which preencherDados sets.
				String codigo = pesquisa.get("men_codigo") != null ? pesquisa.get("men_codigo").toString() : null;

				if (codigo != null) {
					try {
						MaterialEnviadoBean matEnviado = (MaterialEnviadoBean) new MaterialEnviadoService().get(
								Variaveis.filialPadrao, codigo);

						// Preenche os dados do material
						preencherDados(matEnviado);

					} catch (Exception e1) {
						ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados.\n" + e1.getMessage(), e1
								.getStackTrace());
					}
				}
			}

			controlaCampos();

		} else if (e.getSource() == buttonFechar) {
			setVisible(false);

		} else if (e.getSource() == buttonImprimir) {

			// Places the popup menu at the button's left edge, just below its bottom.
			menu.show(buttonImprimir.getParent(), buttonImprimir.getX(), buttonImprimir.getY()
					+ buttonImprimir.getHeight());

		} else if (e.getSource() == itemImprimirEtiqueta) {

			try {
				// Skips printing silently when no shipment is loaded.
				if (this.codigo > 0) {
					ImprimirEtiquetasMaterialEnviado.imprimir(Variaveis.filialPadrao, String.valueOf(this.codigo),
							textCodigoConvenio.getText());
				}
			} catch (SQLException e1) {
				ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace());
			}

		} else if (e.getSource() == itemImprimirRecibo) {
			try {
				if (this.codigo > 0) {
					ImprimirReciboMaterialEnviado.imprimir(Variaveis.filialPadrao, String.valueOf(this.codigo),
							textCodigoConvenio.getText());
				}
			} catch (SQLException e1) {
				ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace(), "EnviarMaterial (484)");
			}
		}
	}

	private void preencherDados(MaterialEnviadoBean matEnviado) {
		// A null bean leaves the form as limparCampos left it.
		if (matEnviado == null) {
			return;
		}

		// Stores the code first, before the related objects are dereferenced.
		this.codigo = matEnviado.getCodigo();

		// Seta a célula de origem
		this.textCodigoCelulaOrigem.setText(matEnviado.getCelulaOrigem().getCodigo().toString());
		this.labelDescricaoCelulaOrigem.setText(matEnviado.getCelulaOrigem().getDescricao());

		// Seta o apoio de destino
		this.textCodigoConvenio.setText(matEnviado.getConvenio().getCodigo().toString());
		this.labelDescricaoConvenio.setText(matEnviado.getConvenio().getFantasia());

		// Seta a célula de destino
		this.labelCodigoCelula.setText(matEnviado.getCelulaDestino().getCodigo().toString());
		this.labelDescricaoCelula.setText(matEnviado.getCelulaDestino().getDescricao());

		// ================================================================================================
		// ||Seta a lista de materiais deste envio
		// ================================================================================================
		ArrayList<MaterialEnviadoMaterialBean> materiais = matEnviado.getListaMateriais();
		// Appends one row per material, with its code, description and formatted quantity, in list
		// order.
		for (int i = 0; i < materiais.size(); i++) {
			modelo.addLine(new Object[] { materiais.get(i).getMaterial().getCodigo(),
					materiais.get(i).getMaterial().getDescricao(),
					Funcoes.formataDecimal(materiais.get(i).getQuantidade().doubleValue()) });
		}
	}
}
