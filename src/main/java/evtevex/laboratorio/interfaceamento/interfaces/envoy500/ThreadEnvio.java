package evtevex.laboratorio.interfaceamento.interfaces.envoy500;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.Funcoes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups the pending requests by rack position, sends one request per rack three seconds apart,
 * then clears the map and notifies the listeners.
 */
class ThreadEnvio extends Thread{

	private Map<String, ExameRequisicao> requisicoes;
	private ArrayList<EnvioRackListener> listeners = new ArrayList<EnvioRackListener>();
	private int indexRequisicao;
	private int indexRack;
	private int indexTubo;
	private PanelAbaAbstrata aba;
	private int indexCodigoApoiado;
	private AbstractInterfaceamento equip;

	/**
	 * Adiciona um listener para ouvir o evento de enviar rack
	 * @param listener
	 */
	public void addEnvioRackListener(EnvioRackListener listener){
		// A listener added twice is notified only once.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/**
	 * Remove listener de enviar rack
	 * @param listener
	 */
	public void removeEnvioRackListener(EnvioRackListener listener){
		if (listeners.contains(listener))
			listeners.remove(listener);
	}

	public ThreadEnvio(Map<String, ExameRequisicao> requisicoes, int indexRequisicao, int indexRack, int indexTubo, int indexCodigoApoiado, PanelAbaAbstrata aba, AbstractInterfaceamento equip){
		this.requisicoes = requisicoes;
		this.indexRequisicao = indexRequisicao;
		this.indexRack = indexRack;
		this.indexTubo = indexTubo;
		this.indexCodigoApoiado = indexCodigoApoiado;
		this.aba = aba;
		this.equip = equip;
	}
	@Override
	public void run() {
		// Listeners are notified even when nothing is sent, so anyone waiting for the end is
		// released.
		if (requisicoes.size() == 0){
			for(EnvioRackListener l : listeners){
				l.envioFinalizado();
			}
			return;
		}
		// The first request in each rack's list supplies the patient, codes, material and tube
		// sent for that rack.
		Map <String, List<ExameRequisicao>> racks = new HashMap<String, List<ExameRequisicao>>();
		
		
		//agrupa as requisicoes pela posicao do rack
		
		for(String key: requisicoes.keySet()){
			
			if (!racks.containsKey(requisicoes.get(key).getPosicaoRack())){
				racks.put(requisicoes.get(key).getPosicaoRack(), new ArrayList<ExameRequisicao>());
			}
			
			List<ExameRequisicao> tmp = racks.get(requisicoes.get(key).getPosicaoRack());			
			tmp.add(requisicoes.get(key));						
		}
		
		
		
		for(String key: racks.keySet()){
			
			
			// Writes the rack, zero-padded to 4, into every row whose requisição or apoiado code
			// and tube match the first request.
			for(int i = 0; i < aba.getRowCount(); i++){
				String reqNew = aba.getValueAt(i, indexRequisicao).toString();
				String recNew = aba.getValueAt(i, indexTubo).toString();
				
				// A null apoiado code falls back to the row's requisição.
				String reqApoiado = aba.getValueAt(i, indexCodigoApoiado) != null ?  aba.getValueAt(i, indexCodigoApoiado).toString()  : reqNew;	
				if (!Funcoes.textoVazio(reqApoiado)){//hack para separar o tubo do codigo da requisicao antes de enviar
					// A code with a full tube-id length loses its tube digits; e.g. widths 2, 6, 2
					// cut a 10-character code to its first 8.
					if (reqApoiado.length() == ParametrosGerais.getDigitosTuboFilial() +  ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()){
						reqApoiado = reqApoiado.substring(0, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
					}
				}	
				if ((racks.get(key).get(0).getFilialRequisicao().equalsIgnoreCase(reqNew) || racks.get(key).get(0).getFilialRequisicao().equalsIgnoreCase(reqApoiado)) && racks.get(key).get(0).getTubo().equalsIgnoreCase(recNew)){
					aba.setValueAt(Funcoes.preencheZero(key,4), i, indexRack);
				}
			}
			
			// FilialRequisicao starts with the filial digits, and the rest is the requisição.
			String fil_codigo = racks.get(key).get(0).getFilialRequisicao().substring(0, ParametrosGerais.getDigitosTuboFilial());
			String req_codigo = racks.get(key).get(0).getFilialRequisicao().substring(ParametrosGerais.getDigitosTuboFilial());
			String int_codigo = racks.get(key).get(0).getCodigoInterface();
			String mco_codigo = racks.get(key).get(0).getMaterial();
			
			// Exams are joined by single spaces and the trailing space is trimmed.
			StringBuilder exames = new StringBuilder();
			for (ExameRequisicao er : racks.get(key)){
				exames.append(er.getExame()).append(" ");
			}
			
			// Here the rack position is zero-padded to 2, not 4 as in the grid.
			equip.enviarRequisicao(racks.get(key).get(0).getNomePaciente(), "", "", "", "", 
					Funcoes.preencheZero(key, 2),
					"", 					
					fil_codigo, 
					int_codigo, 
					req_codigo, 
					mco_codigo, 
					racks.get(key).get(0).getTubo(), 
					exames.toString().trim(),
					"N", null);
			
			try {
				// Three-second gap between racks; an interrupt is only printed, and the loop goes
				// on.
				sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// Clears the caller's own map, so it is empty once the thread ends.
		requisicoes.clear();
		aba.reloadExames();
		for(EnvioRackListener l : listeners){
			l.envioFinalizado();
		}
	}
}
