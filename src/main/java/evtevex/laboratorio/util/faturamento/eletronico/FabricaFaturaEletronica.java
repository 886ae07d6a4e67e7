/*
 * Maps a billing-protocol name to its FaturamentoEletronico implementation, lists the selectable
 * names and picks the export file extension for a name. Each class supplies its name through a
 * static getNomeProtocolo, and all three methods compare against those names. A new protocol
 * therefore needs a branch in each method to be created, offered and given its own extension.
 * Creation compares names exactly, while the extension lookup ignores case.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

public class FabricaFaturaEletronica{
	/**
	 * Método criador de faturamento eletrônico.
	 * 
	 * @param protocolo protocolo do faturamento.
	 * @return interface do faturamento eletrônico.
	 */
	public static FaturamentoEletronico novoFaturamentoEletronico(String protocolo){
		// Branches are tried in order and the first equal name wins. A name that matches none
		// returns null, which callers must handle, and a null protocolo throws
		// NullPointerException at the first equals.
		if (protocolo.equals(Dativa.getNomeProtocolo()))
			return new Dativa();
		else if (protocolo.equals(Tiss.getNomeProtocolo()))
			return new Tiss();
		else if (protocolo.equals(IPERGS.getNomeProtocolo()))
			return new IPERGS();
		else if (protocolo.equals(SUSPelotas.getNomeProtocolo()))
			return new SUSPelotas();
		else if (protocolo.equals(Planserv.getNomeProtocolo()))
			return new Planserv();
		else if (protocolo.equals(SLine.getNomeProtocolo()))
			return new SLine();
		else if (protocolo.equals(Ibcm.getNomeProtocolo()))
			return new Ibcm();
		else if(protocolo.equals(UnimedCampinas.getNomeProtocolo()))
			return new UnimedCampinas();
		else if(protocolo.equals(ICS.getNomeProtocolo()))
			return new ICS();
		else if(protocolo.equals(Resuline.getNomeProtocolo()))
			return new Resuline();
		else if(protocolo.equals(BPA.getNomeProtocolo()))
			return new BPA();
		else if(protocolo.equals(Save.getNomeProtocolo()))
			return new Save();
		else if(protocolo.equals(SantaCasaMiguelopolis.getNomeProtocolo()))
			return new SantaCasaMiguelopolis();
		else
			return null;
	}
	/**
	 * Método retornador de protocolos de faturamento eletrônico.
	 * 
	 * @return protocolos de faturamento eletrônico.
	 */
	public static String[] getProtocolos(){
		// A new array is built on each call: an empty string first, then the same thirteen names
		// novoFaturamentoEletronico recognizes, in a different order.
		return new String[]{
				"",
				Dativa.getNomeProtocolo(),
				Ibcm.getNomeProtocolo(),
				ICS.getNomeProtocolo(),
				IPERGS.getNomeProtocolo(),
				Planserv.getNomeProtocolo(),
				SLine.getNomeProtocolo(),
				SUSPelotas.getNomeProtocolo(),
				Tiss.getNomeProtocolo(),
				UnimedCampinas.getNomeProtocolo(),
				Resuline.getNomeProtocolo(),
				BPA.getNomeProtocolo(),
				Save.getNomeProtocolo(),
				SantaCasaMiguelopolis.getNomeProtocolo()};
	}
	
	/**
	 * Método retornador de extensão do arquivo de exportação.
	 * 
	 * @param protocolo protocolo de exportação.
	 * @param xml exportação em XML do protocolo.
	 * @return extensão do arquivo de exportação.
	 */
	public static String getExtensaoArquivo(String protocolo,String xml){
		// A name that differs only in case from a class's getNomeProtocolo still matches here. A
		// null protocolo throws NullPointerException.
		if(protocolo.equalsIgnoreCase(Dativa.getNomeProtocolo())){
			return Dativa.getExtensaoArquivo();
		}else if(protocolo.equalsIgnoreCase(Tiss.getNomeProtocolo())){
			return Tiss.getExtensaoArquivo();
		}else if(protocolo.equalsIgnoreCase(IPERGS.getNomeProtocolo())){
			return IPERGS.getExtensaoArquivo();
		}else if(protocolo.equalsIgnoreCase(SUSPelotas.getNomeProtocolo())){
			return SUSPelotas.getExtensaoArquivo();
		}else if(protocolo.equalsIgnoreCase(Planserv.getNomeProtocolo())){
			return Planserv.getExtensaoArquivo();
		}else if(protocolo.equalsIgnoreCase(SLine.getNomeProtocolo())){
			return SLine.getExtensaoArquivo();
		}else if(protocolo.equalsIgnoreCase(Ibcm.getNomeProtocolo())){
			return Ibcm.getExtensaoArquivo();
		}else if(protocolo.equalsIgnoreCase(UnimedCampinas.getNomeProtocolo())){
			return UnimedCampinas.getExtensaoArquivo();
		}else if(protocolo.equalsIgnoreCase(ICS.getNomeProtocolo())){
			return ICS.getExtensaoArquivo();
		}else if(protocolo.equalsIgnoreCase(Resuline.getNomeProtocolo())){
			return Resuline.getExtensaoArquivo();
		}else if(protocolo.equalsIgnoreCase(BPA.getNomeProtocolo())){
			return BPA.getExtensaoArquivo();
		}else if(protocolo.equalsIgnoreCase(SantaCasaMiguelopolis.getNomeProtocolo())){
			return SantaCasaMiguelopolis.getExtensaoArquivo();
		}else{
			// Any name with no branch above gets txt.
			return "txt";
		}
	}
}
