package evtevex.laboratorio.util.impressao.exame;

import evtevex.laboratorio.impressao.ImpressaoException;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.exame.externo.ImpressaoVO;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.model.bean.cadastro.exame.LabExternoBean;

import java.math.RoundingMode;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Define os métodos para impressão de etiquetas de exames padrão e impressão de
 * etiquetas de exames da rede Pardini.
 * 
 */
public interface ImpressaoExame {

	/**
	 * Imprime etiquetas de exame.
	 * 
	 * @param quantidade A quantidade de etiquetas de amostra que será impresso.
	 */
	RetornoImpressaoEtiquetas imprimir(boolean visualizarTela, ImpressaoVO impressaoVO, Statement stmtPrincipal, int linhaInicial, int colunaInicial,
			int quantidade, boolean imprimirDireto, String filtroAmostras, int codigoImpressora, Statement stmtSolicitacaoExame, Statement stmtAmostra,
			Statement stmtUsuario, String pastaLayouts, String layoutPardini, boolean recortar, boolean imprimirNomePaciente,
			boolean imprimirCodigoBarras, String separadorNomePaciente, boolean fontePadrao, boolean enviarWebServicePardini,
			ImpressorasLabExterno impressorasPorLab, String formatoDatasNaImpressao, String hospital, String[] exames,
			String tipoRelatorio, Callable<Boolean> cancelarImpressaoEtiqueta, Callable<Boolean> cancelarImpressaoDependentes,
			Map<String, List<InfoComplementar>> imagens, int copiasExterno, RoundingMode roundingMode, Statement stmtAuxiliar,
			boolean imprimirImagemDireto, boolean imprimirSemMensagem, LabExternoBean labExterno) throws ImpressaoException;
	
	/**
	 * Imprime etiquetas no padrão de exame.
	 * 
	 * @param quantidade A quantidade de etiquetas de amostra que será impresso.
	 */
	RetornoImpressaoEtiquetas imprimirPadrao(boolean visualizarTela, ImpressaoVO impressaoVO, Statement stmtPrincipal, int linhaInicial, int colunaInicial,
			int quantidade, boolean imprimirDireto, String filtroAmostras, int codigoImpressora, Statement stmtSolicitacaoExame, Statement stmtAmostra,
			Statement stmtUsuario, String pastaLayouts, String layoutPardini, boolean recortar, boolean imprimirNomePaciente,
			boolean imprimirCodigoBarras, String separadorNomePaciente, boolean fontePadrao, boolean enviarWebServicePardini,
			ImpressorasLabExterno impressorasPorLab, String formatoDatasNaImpressao, String hospital, String[] exames,
			String tipoRelatorio, Callable<Boolean> cancelarImpressaoEtiqueta, Callable<Boolean> cancelarImpressaoDependentes,
			Map<String, List<InfoComplementar>> imagens, int copias, RoundingMode roundingMode, Statement stmtAuxiliar,
			boolean imprimirImagemDireto, boolean imprimirSemMensagem) throws ImpressaoException;	
}
