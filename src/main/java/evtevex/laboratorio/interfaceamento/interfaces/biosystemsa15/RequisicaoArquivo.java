/*
 * Builds a tab-separated text where each line describes one child exam to be sent. The lines cover
 * the child exams of every exam added through addExame. The branch and requisition digits of the
 * sample ID are computed once per getTexto call. They come from etiquetaApoiado when it is set,
 * otherwise from filCodigo and reqCodigo. The tube code is appended to that ID on each line, so
 * setEtiquetaApoiado must be called before getTexto for the change to show.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biosystemsa15;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;

import java.util.ArrayList;
import java.util.List;

public class RequisicaoArquivo
{
	private String filCodigo;
	private String reqCodigo;
	private String recCodigo;
	private String mcoCodigo;
	private String intCodigo;
	/**
	 * Null by default. When non-null, getTexto takes the branch and requisition digits of the
	 * sample ID from this label instead of filCodigo and reqCodigo.
	 */
	private DescritorCodigoEtiqueta etiquetaApoiado = null;

	private List<ExameRequisicaoArquivo> exames;

	public RequisicaoArquivo(String filCodigo, String reqCodigo, String recCodigo, String mcoCodigo, String intCodigo)
	{
		this.filCodigo = filCodigo;
		this.reqCodigo = reqCodigo;
		this.recCodigo = recCodigo;
		this.mcoCodigo = mcoCodigo;
		this.intCodigo = intCodigo;
		this.exames = new ArrayList<ExameRequisicaoArquivo>();
	}

	public RequisicaoArquivo(String filCodigo, String reqCodigo, String recCodigo, String mcoCodigo, String intCodigo, DescritorCodigoEtiqueta etiquetaApoiado)
	{
		this.filCodigo = filCodigo;
		this.reqCodigo = reqCodigo;
		this.recCodigo = recCodigo;
		this.mcoCodigo = mcoCodigo;
		this.intCodigo = intCodigo;
		this.exames = new ArrayList<ExameRequisicaoArquivo>();
		this.etiquetaApoiado = etiquetaApoiado;
	}

	public void addExame(ExameRequisicaoArquivo exame)
	{
		this.exames.add(exame);
	}

	public String getTexto() throws Exception
	{
		StringBuilder texto = new StringBuilder();
		StringBuilder sid = new StringBuilder(); // Insere os digitos da filial e requisição uma unica vez

		if (etiquetaApoiado != null)
		{
			sid.append(Funcoes.preencheVazio(etiquetaApoiado.getFilialApoio(), "0", ParametrosGerais.getDigitosTuboFilial(), 1));
			sid.append(Funcoes.preencheVazio(etiquetaApoiado.getRequisicaoApoiado(), "0", ParametrosGerais.getDigitosTuboRequisicao(), Funcoes.ESQUERDA));
		}
		else
		{
			sid.append(Funcoes.preencheVazio(filCodigo, "0", ParametrosGerais.getDigitosTuboFilial(), Funcoes.ESQUERDA));
			sid.append(Funcoes.preencheVazio(reqCodigo, "0", ParametrosGerais.getDigitosTuboRequisicao(), Funcoes.ESQUERDA));
		} // if (etiquetaApoiado != null)
		// Tracks children already written, so a child shared by several exams produces one line
		// only. The check uses the equals of ExameRequisicaoFilhoArquivo.
		ArrayList<ExameRequisicaoFilhoArquivo> enviados = new ArrayList<ExameRequisicaoFilhoArquivo>();
		for (ExameRequisicaoArquivo exame : exames)
		{
			for (ExameRequisicaoFilhoArquivo exameFilho : exame.getExamesFilhos())
			{
				if (enviados.contains(exameFilho))
					continue;

				// Children with an empty alternative code are skipped and not recorded in
				// enviados.
				if (Funcoes.textoVazio(exameFilho.getCodigoAlternativo()))
					continue;
				
				enviados.add(exameFilho);
				// Each line has the form N, TAB, material, TAB, sid plus tube, TAB, alternative
				// code, TAB, T15, newline.
				texto.append("N").append("\t");
				texto.append(exameFilho.getMaterial()).append("\t");

				// The same sid prefix is reused unchanged for every line of the call.
				texto.append(sid);

				// Insere código do tubo separado
				texto.append(Funcoes.preencheVazio(exameFilho.getTubo(), "0", ParametrosGerais.getDigitosTuboTubo(), Funcoes.ESQUERDA));

				texto.append("\t");
				texto.append(exameFilho.getCodigoAlternativo()).append("\t");

				// Adiciona a String do modo de envio
				texto.append("T15").append("\n");
			} // for(ExameRequisicaoFilhoArquivo exameFilho : exame.getExamesFilhos())
		}

		// Empty when no exam was added or no child has an alternative code.
		return texto.toString();
	}

	public String getFilCodigo()
	{
		return filCodigo;
	}

	public String getReqCodigo()
	{
		return reqCodigo;
	}

	public String getRecCodigo()
	{
		return recCodigo;
	}

	public String getMcoCodigo()
	{
		return mcoCodigo;
	}

	public String getIntCodigo()
	{
		return intCodigo;
	}

	public List<ExameRequisicaoArquivo> getExames()
	{
		// Returns the live list, so additions made through it are also used by getTexto.
		return exames;
	}

	public void setEtiquetaApoiado(DescritorCodigoEtiqueta etiquetaApoiado)
	{
		this.etiquetaApoiado = etiquetaApoiado;
	}
} // public class RequisicaoArquivo
