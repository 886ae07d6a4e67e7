/*
 * Runs on its own thread, consuming the request list it is given by removing every element from
 * it. Consecutive rows with the same request (index 0) and rack (index 3) are merged into batches
 * of exam codes no larger than qtdeExames. For each batch it finds the tab row with the same
 * request and tube, writes the rack into that row and transmits the exams, pausing three seconds
 * after each transmission. Once all batches are sent, the tab reloads its exams and each listener
 * gets envioFinalizado. When the list is empty, the listeners are notified at once.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urisys1800;

import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.Funcoes;

import java.util.ArrayList;

/**
 * Agrupa os exames de cada requisição/rack em lotes de até qtdeExames e os transmite.
 */
class ThreadEnvio extends Thread {

  /**
   * Each element is an Object[]: [0] is compared with the request column, [2] holds the exam codes
   * joined by spaces, [3] is written to the rack column and [4] is compared with the tube column.
   */
  private ArrayList requisicoes;
  private ArrayList<EnvioRackListener> listeners = new ArrayList<EnvioRackListener>();
  /**
   * Column indexes into the tab's table, used both to find a row and to write the rack value.
   */
  private int indexRequisicao;
  private int indexRack;
  private int indexTubo;
  private PanelAbaAbstrata aba;
  private int qtdeExames;

  public void addEnvioRackListener(EnvioRackListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void removeEnvioRackListener(EnvioRackListener listener) {
    if (listeners.contains(listener)) {
      listeners.remove(listener);
    }
  }

  public ThreadEnvio(ArrayList requisicoes, int indexRequisicao, int indexRack, int indexTubo, PanelAbaAbstrata aba, int qtdeExames) {
    this.requisicoes = requisicoes;
    this.indexRequisicao = indexRequisicao;
    this.indexRack = indexRack;
    this.indexTubo = indexTubo;
    this.aba = aba;
    this.qtdeExames = qtdeExames;
  }

  @Override
  public void run() {
    if (requisicoes.size() == 0) {
      for (EnvioRackListener l : listeners) {
        l.envioFinalizado();
      }
      return;
    }
    ArrayList reqs = new ArrayList();

    // Only adjacent rows are merged, so rows of one request and rack must already sit next to each
    // other in the list.
    Object[] reqOld = (Object[]) requisicoes.remove(0);
    String exames = reqOld[2].toString();
    int contExames = 1;
    while (requisicoes.size() > 0) {
      Object[] req = (Object[]) requisicoes.remove(0);
      if (reqOld[0].toString().equalsIgnoreCase(req[0].toString())
              && reqOld[3].toString().equalsIgnoreCase(req[3].toString())) { // mesma requisição!
        exames += " " + req[2].toString();
        contExames++;
        // With qtdeExames 3 and four matching rows A, B, C and D, the batch "A B C" is emitted
        // when C arrives. D then leaves exames as " D" with a count of 1, and trim() removes the
        // leading space at transmit time.
        if (contExames == qtdeExames) {
          reqOld[2] = exames;
          reqs.add(reqOld);
          // reqOld is already stored in reqs, so the remaining exams go into a copy; writing into
          // reqOld itself would overwrite the batch just added.
          Object[] reqTemp = new Object[reqOld.length];
          for (int i = 0; i < reqOld.length; i++) {
            reqTemp[i] = reqOld[i];
          }
          reqOld = reqTemp;
          reqOld[2] = "";
          exames = "";
          contExames = 0;
        }
      }
      else {
        reqOld[2] = exames;
        // exames is empty when a batch filled up just before a different request began, so no
        // empty batch is queued.
        if (!Funcoes.textoVazio(exames)) {
          reqs.add(reqOld);
        }
        reqOld = req;
        exames = req[2].toString();
        contExames = 1;
      }
    }
    reqOld[2] = exames;
    if (!Funcoes.textoVazio(exames)) {
      reqs.add(reqOld);
    }


    while (reqs.size() > 0) {
      Object[] requisicao = (Object[]) reqs.remove(0);
      String req = requisicao[0].toString();
      String rec = requisicao[4].toString();

      // Only the first row matching both the request and the tube gets the batch; if no row
      // matches, the batch is dropped silently.
      for (int row = 0; row < aba.getRowCount(); row++) {
        String reqNew = aba.getValueAt(row, indexRequisicao).toString();
        String recNew = aba.getValueAt(row, indexTubo).toString();
        if (req.equalsIgnoreCase(reqNew) && rec.equalsIgnoreCase(recNew)) {
          aba.setValueAt(requisicao[3], row, indexRack);
          aba.transmiteExames(row, requisicao[2].toString().trim());
          try {
            // An interrupt ends only the current pause, and the loop goes on with the next batch.
            sleep(3 * 1000);
          } catch (InterruptedException e) {
          }
          break;
        }
      }
    }
    aba.reloadExames();
    for (EnvioRackListener l : listeners) {
      l.envioFinalizado();
    }

  }

  private boolean verificaRequisicaoTransmitida(String requisicao) {
    for (int j = 0; j < aba.getRowCount(); j++) {
      String requisicaoExame = aba.getValueAt(j, indexRequisicao).toString();
      if (requisicao.equalsIgnoreCase(requisicaoExame)) {
        return false; // já está na lista para transmitir
      }
    }
    return true;
  }
}
