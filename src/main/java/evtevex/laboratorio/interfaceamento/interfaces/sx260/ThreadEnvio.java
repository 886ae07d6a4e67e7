/*
 * Background sender that merges queued entries into batches and transmits them through the tab.
 * run consumes the shared requisicoes list from its front. It groups consecutive entries whose
 * elements 0 and 3 match and joins their element 2 values with spaces. Each batch is matched to
 * the first table row with equal request and tube values. That row's rack column is set before the
 * batch is transmitted. Listeners are notified after the tab reloads, or at once if the list
 * starts empty.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sx260;

import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.Funcoes;

import java.util.ArrayList;

class ThreadEnvio extends Thread
{
	private ArrayList requisicoes;
	private ArrayList<EnvioRackListener> listeners= new ArrayList<EnvioRackListener>();
	private int indexRequisicao;
	private int indexRack;
	private int indexTubo;
	private PanelAbaAbstrata aba;

	public void addEnvioRackListener(EnvioRackListener listener)
	{
		if(!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	public void removeEnvioRackListener(EnvioRackListener listener)
	{
		if(listeners.contains(listener))
		{
			listeners.remove(listener);
		}
	}

	public ThreadEnvio(ArrayList requisicoes,int indexRequisicao,int indexRack,int indexTubo,PanelAbaAbstrata aba)
	{
		this.requisicoes= requisicoes;
		this.indexRequisicao= indexRequisicao;
		this.indexRack= indexRack;
		this.indexTubo= indexTubo;
		this.aba= aba;
	}

	public void run()
	{
		if(requisicoes.size() == 0)
		{
			for(EnvioRackListener l : listeners)
			{
				l.envioFinalizado();
			}
			return;
		}

		// Agrupa os exames da mesma requisicao e rack, no maximo 35 por envio
		ArrayList reqs= new ArrayList();
		// Only adjacent entries merge, so entries for the same request and rack that are separated
		// by another key end up in separate batches.
		Object[] reqOld= (Object[])requisicoes.remove(0);
		String exames= reqOld[2].toString();
		int contExames= 1;

		while(requisicoes.size() > 0)
		{
			Object[] req= (Object[])requisicoes.remove(0);

			if(reqOld[0].toString().equalsIgnoreCase(req[0].toString()) &&
					reqOld[3].toString().equalsIgnoreCase(req[3].toString()))
			{
				exames+= " " + req[2].toString();
				contExames++;
				// At 35 the batch is flushed and reqOld is replaced by a copy. The flushed array
				// is still held by reqs and must keep its exam string. The count restarts at zero,
				// so the next matching entry counts as 1.
				if(contExames == 35)
				{
					reqOld[2]= exames;
					reqs.add(reqOld);

					Object[] reqTemp= new Object[reqOld.length];
					for(int i= 0;i < reqOld.length;i++)
					{
						reqTemp[i]= reqOld[i];
					}

					reqOld= reqTemp;
					reqOld[2]= "";
					exames= "";
					contExames= 0;
				}
			}
			else
			{
				reqOld[2]= exames;
				// Skips the empty batch that is left when a flush at 35 is immediately followed by
				// a different key.
				if(!Funcoes.textoVazio(exames))
				{
					reqs.add(reqOld);
				}

				reqOld= req;
				exames= req[2].toString();
				contExames= 1;
			}
		}

		reqOld[2]= exames;
		if(!Funcoes.textoVazio(exames))
		{
			reqs.add(reqOld);
		}

		while(reqs.size() > 0)
		{
			Object[] requisicao= (Object[])reqs.remove(0);

			String req= requisicao[0].toString();
			String rec= requisicao[4].toString();

			for(int row= 0;row < aba.getRowCount();row++)
			{
				String reqNew= aba.getValueAt(row,indexRequisicao).toString();
				String recNew= aba.getValueAt(row,indexTubo).toString();
				if(req.equalsIgnoreCase(reqNew) && rec.equalsIgnoreCase(recNew))
				{
					aba.setValueAt(requisicao[3],row,indexRack);
					aba.transmiteExames(row,requisicao[2].toString().trim());

					try
					{
						sleep(3000);
					}
					catch(InterruptedException e)
					{
					}

					break;
				}
			}
		}

		aba.reloadExames();

		for(EnvioRackListener l : listeners)
		{
			l.envioFinalizado();
		}
	}

	private boolean verificaRequisicaoTransmitida(String requisicao)
	{
		for(int j= 0;j < aba.getRowCount();j++)
		{
			String requisicaoExame= aba.getValueAt(j,indexRequisicao).toString();
			if(requisicao.equalsIgnoreCase(requisicaoExame))
			{
				return false;
			}
		}

		return true;
	}
}
