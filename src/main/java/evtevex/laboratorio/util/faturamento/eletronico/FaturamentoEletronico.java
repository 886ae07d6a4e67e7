package evtevex.laboratorio.util.faturamento.eletronico;

import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * Contract each electronic billing protocol implements. FabricaFaturaEletronica picks the
 * implementation by protocol name.
 */
public interface FaturamentoEletronico {
	
	/**
	 * codificacao holds the encoding name in Java's legacy form. nome is the display label, and
	 * toString returns it, so lists and combo boxes show Latin-1 or UTF-8.
	 */
	public static enum CODIFICACAO{
		ISO_8859_1	("8859_1", "Latin-1"),
		UTF_8 		("UTF8"	 , "UTF-8");
		
		public String codificacao = null;
		public String nome = null;
		
		private CODIFICACAO(String codificacao, String nome){
			this.codificacao 	= codificacao;
			this.nome 			= nome;
		}
		
		@Override
		public String toString(){
			return this.nome;
		}
		
		/**
		 * The lookup is by nome, ignoring case, not by codificacao. getCodificacao("UTF8") returns
		 * ISO_8859_1, because any unmatched text falls back to ISO_8859_1. A null nome throws
		 * NullPointerException.
		 */
		public static CODIFICACAO getCodificacao(String nome){
			if(nome.equalsIgnoreCase(CODIFICACAO.ISO_8859_1.nome)){
				return CODIFICACAO.ISO_8859_1;
			}else if(nome.equalsIgnoreCase(CODIFICACAO.UTF_8.nome)){
				return CODIFICACAO.UTF_8;
			}else{
				return CODIFICACAO.ISO_8859_1;
			}
		}
	}
	
	/**
	 * Método retornador da lista de dados adicionais.
	 * 
	 * @return lista de dados adicionais.
	 */
	public Object[] getListaDadosAdicionais();
	/**
	 * Método definidor da lista de dados adicionais.
	 * 
	 * @param listaDadosAdicionais lista de dados adicionais a definir.
	 */
	public void setListaDadosAdicionais(Object[] listaDadosAdicionais);
	/**
	 * Método para criar o arquivo do faturamento eletrônico.
	 * 
	 * @param dados dados para o arquivo.
	 * @param idLote requisitor do arquivo.
	 * @param diretorioUsuario requisitor do faturamento eletrônico
	 * @return arquivo do faturamento eletrônico.
	 */
	public ArrayList<ArquivoFaturamentoEletronico> criarArquivo(Object dados, int idLote, String diretorioUsuario,String senha);
	/**
	 * Método configurador do faturamento eletrônico.
	 * 
	 * @param parentFrame objeto de janela.
	 * @param nomeConta requisitor do nome da conta.
	 * @return sucesso ou falha na operação.
	 */
	public String configurar(JFrame parentFrame, String nomeConta);
	/**
	 * Método requisitor diretorio.
	 * 
	 * @return sucesso ou falha na operação.
	 */
	public boolean solicitarDiretorioNoInicio();
	/**
	 * Método requisitor das situações para o exame no protocolo.
	 * 
	 * @param codigoSituacao código da situação do exame.
	 * @return situações do exame no protocolo.
	 */
	public String[] situacoesPermitidasExame(String codigoSituacao);
	/**
	 * Método que valida se possui casas decimais.
	 * 
	 * @return sucesso ou falha na operação.
	 */
	public boolean validarCasasDecimais();
	
	public String getCodificacaoArquivo();
}
