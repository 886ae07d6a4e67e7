/*
 * Turns a ListaExameMaterial of one requisition into a Registro. The parent record holds the
 * requisition-level patient, physician and health-plan fields, and listaexames holds one child
 * Registro per exam. Returns null instead of a record when the list is null or empty, or when
 * either code has no text.
 */
package evtevex.laboratorio.util.impressao.exame;

import evtevex.util.Funcoes;
import evtevex.util.tabela.Registro;

import java.util.ArrayList;

public class ExameMaterialListHandler {

	public Registro converterExameMaterialToRegistro(ListaExameMaterial<ExameMaterial> listaExamesHPDirect, String filial, String codigoRequisicao){
		
		// The checks run before any parsing, so a blank requisition code yields null rather than a
		// NumberFormatException; a non-numeric one such as 12a still throws from Integer.parseInt
		// below.
		if (listaExamesHPDirect != null && !listaExamesHPDirect.isEmpty() && !Funcoes.textoVazio(filial) && !Funcoes.textoVazio(codigoRequisicao)) {
					
			Registro reg = new Registro();
			
			reg.setValor("fil_codigo", filial);
			reg.setValor("req_codigo", Integer.parseInt(codigoRequisicao));
			reg.setValor("pac_codigo", listaExamesHPDirect.getCodigoPaciente());
			reg.setValor("pac_nome", listaExamesHPDirect.getNomePaciente());
			reg.setValor("pac_sexo", listaExamesHPDirect.getSexoPaciente());
			reg.setValor("pac_dum", listaExamesHPDirect.getDumPaciente());
			reg.setValor("req_data", listaExamesHPDirect.getDataColeta());
			reg.setValor("req_hora", listaExamesHPDirect.getHoraColeta());
			reg.setValor("req_peso", listaExamesHPDirect.getPesoPaciente());
			reg.setValor("req_altura", listaExamesHPDirect.getAlturaPaciente());
			reg.setValor("req_idade", listaExamesHPDirect.getIdadePaciente());
			reg.setValor("req_obs", listaExamesHPDirect.getObservacaoRequisicao());
			reg.setValor("pac_datanasc", listaExamesHPDirect.getDataNascimentoPaciente());					
			reg.setValor("con_codigo", listaExamesHPDirect.getCodigoConvenio());
			// The parent's laboratory code comes from the first exam only; later exams keep their
			// own value in their child records.
			reg.setValor("lae_codigo", listaExamesHPDirect.get(0).getCodigoLaboratorioExterno());
			reg.setValor("examesHermesPardini", listaExamesHPDirect);

			reg.setValor("med_nome", listaExamesHPDirect.getNomeMedico());
			reg.setValor("med_crm", listaExamesHPDirect.getCrmMedico());
			reg.setValor("med_conselho", listaExamesHPDirect.getConselhoMedico());
			reg.setValor("med_uf", listaExamesHPDirect.getUfMedico());			
			reg.setValor("req_periodogestacional", listaExamesHPDirect.getPeriodoGestacional());
			

			ArrayList<Registro> listaExames = new ArrayList<Registro>();			
			// Child records follow the list's iteration order and repeat fil_codigo and
			// req_codigo, so each one carries the requisition keys itself.
			for (ExameMaterial exame : listaExamesHPDirect) {
				Registro regExames = new Registro();
				
				regExames.setValor("fil_codigo", filial);
				regExames.setValor("exa_codigo", exame.getCodigoExame());
				// intValue throws a NullPointerException when an exam has no material code, which
				// the two-argument ExameMaterial constructor allows.
				regExames.setValor("mco_codigo", exame.getCodigoMaterial().intValue());
				regExames.setValor("ele_xmllabexterno", exame.getXMLExamePardini());
				regExames.setValor("exa_descricao", exame.getDescricaoExame());
				regExames.setValor("mco_descricao", exame.getDescricaoMaterial());
				regExames.setValor("codigoProtocolo", exame.getCodigoProtocolo());				
				regExames.setValor("tipoImpressao", exame.getTipoImpressao());
				regExames.setValor("etiquetaArmazenada", exame.getEtiquetaArmazenada());
				regExames.setValor("lae_codigo", exame.getCodigoLaboratorioExterno());
				regExames.setValor("qtdeEtiquetas", exame.getQtdeEtiquetas());
				regExames.setValor("rec_kodigo", exame.getRecipiente());
				regExames.setValor("exr_datamaterial", exame.getDataMaterial());
				regExames.setValor("exr_codigoapoiado", exame.getCodigoApoiado());
				regExames.setValor("exr_volumediurese", exame.getVolumeDiurese());
				regExames.setValor("exr_tempodiurese", exame.getTempoDiurese());
				regExames.setValor("codigoLabExterno", exame.getCodigoLabExterno());
				regExames.setValor("exr_descricaomaterial", exame.getMaterialInformado());
				// Parsed again for each exam; the value matches the parent's because
				// codigoRequisicao does not change within the call.
				regExames.setValor("req_codigo", Integer.parseInt(codigoRequisicao));
				listaExames.add(regExames);								
			}
			
			reg.setValor("listaexames", listaExames);			
			return reg;			
		}
		
		return null;
	}
	
}
