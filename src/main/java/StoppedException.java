/**
 * Checked exception; runTest reports it as "Stopped" and scores zero.
 */
class StoppedException extends Exception {    
}
